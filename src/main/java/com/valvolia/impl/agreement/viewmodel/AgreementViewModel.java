/*
 * Shows the region agreement page and reports which sections the user checked. onCreate builds an
 * AgreementView for the current activity, then on the UI thread shows it and fills it from the
 * DataBean. When the view reports the checked section ids, they are packed with the region code
 * and agreement id into a JSON string and sent to CallbackManager as a success.
 */
package com.valvolia.impl.agreement.viewmodel;

import com.hl.base.HLBase;
import com.hl.base.utils.HLStringUtils;
import com.hl.base.utils.ThreadUtil;
import com.hl.base.view.HLViewManager;
import com.valvolia.core.CallbackManager;
import com.valvolia.impl.agreement.RegionAgreement;
import com.valvolia.impl.agreement.model.DataBean;
import com.valvolia.impl.agreement.view.AgreementView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AgreementViewModel {

    private AgreementView thisView;

    private String PAGE_ID = "agreement";

    /**
     * thisView is assigned on the calling thread before the UI work is posted, so hideView's null
     * check passes as soon as onCreate returns.
     */
    public void onCreate(DataBean data) {
        //加载区域协议
        thisView = new AgreementView(HLBase.getActivity(), PAGE_ID);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                HLViewManager.showView(thisView);
                thisView.buildAgreementView(data, new AgreementView.OnAgreementCheckedListener() {
                    @Override
                    public void onResult(Set<String> sectionIds) {
                        Map<String, String> map = new HashMap<>();
                        map.put("region", data.region_code);
                        map.put("agreement_id", String.valueOf(data.agreement_id));
                        // Ids are joined in the set's iteration order, e.g. {"s1","s2"} gives
                        // "s1,s2"; an empty set gives an empty string.
                        map.put("section_ids", String.join(",", sectionIds));
                        CallbackManager.getInstance().callback("RegionAgreement", "Agree", RegionAgreement.SUCCESS, "", HLStringUtils.mapToJsonStr(map));
                    }
                });
            }
        });
    }

    /**
     * Does nothing until onCreate has run. Closing goes by page id, not by the view reference; a
     * closed view leaves HLViewManager, so the next shown view takes the id.
     */
    public void hideView() {
        if (thisView != null) {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    HLViewManager.closeView(AgreementView.GROUP_ID, PAGE_ID);
                }
            });
        }
    }

}
