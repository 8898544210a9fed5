/*
 * Builds the agreement dialog inside the card from ViewBase: a bold title, a grey row with the
 * region prefix and region name, a fixed-height scroll area holding the checkbox tree, and a
 * confirm button. buildAgreementView lays these out and calls buildTree, which turns sections and
 * items into TreeNodes, records required ids, creates the TreeCheckboxView tree and then restyles
 * each box found through checkboxMap. The tree views write to the shared selectedIds set and call
 * onSelectedIdChangeListener, which enables confirm only when every required id is selected;
 * confirm then hands a copy of the selection to the caller's listener.
 */
package com.valvolia.impl.agreement.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.hl.base.view.HLSizeAdapter;
import com.valvolia.impl.agreement.model.DataBean;
import com.valvolia.impl.agreement.model.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgreementView extends ViewBase<AgreementView> {
    public static final String GROUP_ID = "valvolia_view";
    private LinearLayout paymentMethodContainer;
    private Button confirmButton;
    private int agContentHeight = 0;
    /**
     * The same instance is passed to every TreeCheckboxView, which mutate it directly; it is
     * cleared on each rebuild.
     */
    private Set<String> selectedIds = new HashSet<>();
    private Set<String> requiredIds = new HashSet<>();
    private List<Pair<String, CompoundButton>> allCheckPairs = new ArrayList<>();
    /**
     * Filled by the TreeCheckboxView constructors as id to view, then read by buildTree to set
     * text and sizes.
     */
    private Map<String, TreeCheckboxView> checkboxMap = new HashMap<>();
    private DataBean data;
    private RelativeLayout contentLayout;
    private HLSizeAdapter hlSizeAdapter;
    private Context context;
    private LinearLayout agContent;
    private OnAgreementCheckedListener checkedListener;

    /**
     * Needs an Activity: initView keeps it as context, and link spans use it to start a viewer.
     */
    public AgreementView(Activity context, @NonNull String viewId) {
        super(context);
        setGroupAndViewId(GROUP_ID, viewId);
        initView(context);
    }

    private void initView(Context context) {
        // createView scales the 900 by 660 card and returns its inner layout, which
        // buildAgreementView clears and fills.
        this.contentLayout = this.createView(900, 660);
        hlSizeAdapter = this.getSizeAdapter();
        this.context = context;
    }

    public void buildAgreementView(DataBean dataBean, OnAgreementCheckedListener checkedListener) {
        this.data = dataBean;
        this.checkedListener = checkedListener;

        // Clearing first lets the same view be rebuilt with new data without stacking old content.
        this.contentLayout.removeAllViews();
        Context context = getContext();

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvTitle = new TextView(context);
        tvTitle.setText(dataBean.title);

        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextColor(Color.parseColor("#000000"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(35));
        tvTitle.setPadding(realSize(30), realSize(24), realSize(24), realSize(8));
        view.addView(tvTitle);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackground(bg(Color.parseColor("#F2F2F2"), realSize(20)));
        layout.setPadding(realSize(50), 0, 0, 0);

        TextView tvPrefix = new TextView(context);
        tvPrefix.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(36));
        tvPrefix.setText(dataBean.region_prefix + ": ");
        // parseColor throws on a missing or unrecognised colour string; any exception falls back
        // to black.
        try {
            tvPrefix.setTextColor(Color.parseColor(dataBean.region_prefix_color));
        } catch (Exception e) {
            tvPrefix.setTextColor(Color.BLACK);
        }
        layout.addView(tvPrefix);

        TextView tvRegion = new TextView(context);
        tvRegion.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(36));
        tvRegion.setText(dataBean.region);
        tvRegion.setTextColor(Color.parseColor("#000000"));
        tvRegion.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(tvRegion);

        LinearLayout.LayoutParams regionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(80));
        regionParams.setMargins(realSize(35), 0, realSize(30), 0);
        view.addView(layout, regionParams);

        // Resets per-build state so ids required or selected under earlier data do not carry into
        // this tree.
        agContentHeight = 0;
        allCheckPairs.clear();
        selectedIds.clear();
        requiredIds.clear();

        agContent = new LinearLayout(context);
        agContent.setOrientation(LinearLayout.VERTICAL);
        // Uses the Activity stored in initView, so buildSpannable can start a link viewer without
        // a new-task flag.
        buildTree(this.context, agContent);

        ScrollView scrollView = new ScrollView(context);
        // The fixed height keeps the confirm button in place; longer trees scroll inside.
        int height = realSize(350);
        scrollView.addView(agContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        scrollParams.setMargins(realSize(30), realSize(15), realSize(30), realSize(15));
        view.addView(scrollView, scrollParams);

        confirmButton = new Button(context);
        confirmButton.setText(dataBean.confirm_button_text);          // 按钮文字
        confirmButton.setPadding(0, 0, 0, 0);                    // 去除内边距
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(34)); // 设置文字大小
        confirmButton.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(80));
        buttonParams.setMargins(realSize(40), realSize(24), realSize(40), realSize(16));
        // Starts disabled; onSelectedIdChangeListener then turns it on at once when nothing is
        // required, else after the click that selects the last required id.
        confirmButton.setEnabled(false);
        confirmButton.setBackground(bg(Color.parseColor("#E6E7EB"), realSize(40)));
        view.addView(confirmButton, buttonParams);
        onSelectedIdChangeListener.onSelectedIdChange(selectedIds);

        confirmButton.setOnClickListener(v -> {
            if (this.checkedListener != null) {
                // Passes a copy, so later changes to selectedIds do not reach the set the caller
                // holds.
                this.checkedListener.onResult(new HashSet<>(selectedIds));
            }
        });
    }

    /**
     * Works in two passes. The first builds TreeNodes under a root showing data.content, gives
     * every section a node but only multiple_selection sections child nodes for their items, and
     * collects required ids; constructing the root TreeCheckboxView then builds the whole view
     * tree and fills checkboxMap. The second pass finds each view by id and sets text and size: 30
     * for root and sections, 25 for items, and a clickable span for single_selection_with_link
     * sections.
     */
    private void buildTree(Context context, ViewGroup viewGroup) {
        TreeNode root = new TreeNode("root", data.content, TreeNode.Direction.VERTICAL);
        for (DataBean.SectionBean sectionBean:data.sections) {
            if(sectionBean==null) continue;
            TreeNode tn = new TreeNode(sectionBean.id, sectionBean.content, TreeNode.Direction.HORIZONTAL);
            root.children.add(tn);

            if(sectionBean.required)
                requiredIds.add(sectionBean.id);
            // Items of other section types are ignored, so they get neither boxes nor required
            // ids.
            if (!"multiple_selection".equals(sectionBean.type)) continue;
            if (sectionBean.items == null || sectionBean.items.isEmpty()) continue;
            for (DataBean.ItemBean itemBean : sectionBean.items) {
                TreeNode treeNodeChild = new TreeNode(itemBean.id, itemBean.content, TreeNode.Direction.HORIZONTAL);
                tn.children.add(treeNodeChild);

                if(itemBean.required)
                    requiredIds.add(itemBean.id);
            }
        }
        TreeCheckboxView rootView = new TreeCheckboxView(context, root, checkboxMap, hlSizeAdapter, selectedIds, onSelectedIdChangeListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(realSize(30), 0, 0, 0);
        viewGroup.addView(rootView, params);

        rootView.getCheckBox().setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(30));

        for (DataBean.SectionBean sectionBean:data.sections) {
            if(sectionBean==null) continue;
            TreeCheckboxView treeCheckboxView = checkboxMap.get(sectionBean.id);

            if(treeCheckboxView==null) continue;
            TriStateCheckBox checkBox = treeCheckboxView.getCheckBox();
            if(checkBox==null) continue;
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(30));

            if ("single_selection_with_link".equals(sectionBean.type)) {
                SpannableString spannable = buildSpannable(sectionBean, context);
                checkBox.setText(spannable);
                // LinkMovementMethod routes touches to the ClickableSpan; without it the link text
                // would not respond.
                checkBox.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                checkBox.setText(sectionBean.content);
            }

            if (!"multiple_selection".equals(sectionBean.type)) continue;
            if (sectionBean.items == null || sectionBean.items.isEmpty()) continue;
            for (DataBean.ItemBean itemBean : sectionBean.items) {
                TreeCheckboxView itemView = checkboxMap.get(itemBean.id);
                if (itemView!=null&&treeCheckboxView.getCheckBox()!=null){
                    TriStateCheckBox cb = itemView.getCheckBox();
                    cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(25));
                    cb.setText(itemBean.content);
                }
            }
        }
    }

    private SpannableString buildSpannable(DataBean.SectionBean sectionBean, Context context) {
        String prefix = sectionBean.content_prefix == null ? "" : sectionBean.content_prefix;
        String suffix = sectionBean.content_suffix == null ? "" : sectionBean.content_suffix;
        String content = sectionBean.content;
        String fullText = prefix + content + suffix;
        SpannableString spannable = new SpannableString(fullText);
        if (!TextUtils.isEmpty(sectionBean.link)) {
            int start = prefix.length();
            int end = start + content.length();
            int linkColor;
            try {
                // Default link colour, kept when link_color is missing or fails to parse.
                linkColor = Color.parseColor("#0099FF");
                linkColor = Color.parseColor(sectionBean.link_color);
            } catch (Exception e) {
                linkColor = Color.parseColor("#0099FF");
            }
            spannable.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    try {
                        // Opens the link with ACTION_VIEW; a failure such as no app handling the
                        // URI shows a toast instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sectionBean.link)));
                    } catch (Exception e) {
                        Toast.makeText(context, "Cannot open link", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Not calling super stops ClickableSpan from applying the paint's link colour
                    // and underline, so the ForegroundColorSpan colour shows with no underline.
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Runs after each tree view update, with the shared set. containsAll is true for an empty
     * requiredIds. Example: with required {a, b}, a selection of {a} disables the button in grey,
     * while {a, b, c} enables it in yellow.
     */
    private OnSelectedIdChangeListener onSelectedIdChangeListener = new OnSelectedIdChangeListener() {
        @Override
        public void onSelectedIdChange(Set<String> selectedIds) {
            if(selectedIds.containsAll(requiredIds)) {
                confirmButton.setEnabled(true);
                confirmButton.setBackground(bg(Color.parseColor("#FFCD00"), realSize(40)));
            } else {
                confirmButton.setEnabled(false);
                confirmButton.setBackground(bg(Color.parseColor("#E6E7EB"), realSize(40)));
            }
        }
    };

    /**
     * Receives the selected ids when the confirm button is pressed.
     */
    public interface OnAgreementCheckedListener {
        void onResult(Set<String> agreement);
    }

    /**
     * Called by TreeCheckboxView after it updates selectedIds.
     */
    public interface OnSelectedIdChangeListener {
        void onSelectedIdChange(Set<String> agreement);
    }

    /**
     * Solid rounded-rectangle background of the given colour, with the corner radius in pixels.
     */
    public static Drawable bg(int color, int corner){
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(corner);
        return gd;
    }
}
