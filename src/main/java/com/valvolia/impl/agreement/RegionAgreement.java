/*
 * Entry points that take string maps: showAgreement unpacks a JSON payload into a DataBean and
 * hands it to a new AgreementViewModel, closeAgreement closes the view of the model made by the
 * most recent show call, and showToast shows a short toast with the msg entry.
 */
package com.valvolia.impl.agreement;

import android.app.Application;
import android.widget.Toast;

import com.hl.base.utils.HLStringUtils;
import com.valvolia.core.VALVOLIAProxy;
import com.valvolia.core.define.SDKBase;
import com.valvolia.impl.agreement.model.DataBean;
import com.valvolia.impl.agreement.viewmodel.AgreementViewModel;

import java.util.Map;

public class RegionAgreement extends SDKBase {

    private AgreementViewModel model;
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int CANCEL = 2;
    @Override
    public void onCreate(Application application, String params) {
    }

    public void showAgreement(Map<String, String> map) {
        // The map is converted to AgreementData and only its data field, a JSON string, is used; a
        // null string or a null parse result ends the call with nothing shown.
        String data = HLStringUtils.mapToObject(map, AgreementData.class).data;
        if (data == null) return;
        DataBean dataBean = HLStringUtils.jsonStringToObject(data, DataBean.class);
        if (dataBean==null) return;
        model = new AgreementViewModel();
        model.onCreate(dataBean);

    }

    public void closeAgreement(Map<String, String> map){
        if (model!=null) model.hideView();
    }

    public void showToast(Map<String, String> map) {
        if (map==null)
            return;
        String msg = map.get("msg");
        Toast.makeText(VALVOLIAProxy.getInstance().getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
    }

    public class AgreementData{
        public String data;
    }
}
