/*
 * Builds a centered payment dialog in code. It has a title bar with a close control, an order box
 * with the product text and the selected method's price, a two-column grid of payment method cards
 * with a "more" toggle, and a checkout button. Each section is placed below the previous one by
 * generated view id. setPaymentData stores the data and re-renders through refreshUI, which fills
 * the order box and then the grid. Tapping a card changes selectedPaymentIndex, which redraws the
 * card borders and the price. Tapping checkout passes the selected method and its pay type to the
 * registered OnPayListener.
 */
package com.hl.paymethub.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hl.base.utils.HLImage;
import com.hl.base.view.HLSizeAdapter;
import com.hl.paymethub.model.OrderInfo;
import com.hl.paymethub.model.PaymentData;
import com.hl.paymethub.model.PaymentMethod;
import com.hl.paymethub.utils.CurrencySymbols;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole view tree is built once, in the constructor. Afterwards only texts, grid contents,
 * grid height and the "more" button's visibility change.
 */
public class PaymentView extends ViewBase<PaymentView> {
    private final static String TAG = "PaymentView";
    private final static String GROUP_ID = "valvolia_view";

    /**
     * Callback for the checkout button. method is null and payType is empty when there is no data,
     * no method list, or the index is out of range.
     */
    public interface OnPayListener {
        void onPayClick(PaymentMethod method, String payType);
    }
    private RelativeLayout contentLayout;
    private HLSizeAdapter hlSizeAdapter;
    /**
     * Index into paymentData's full method list, not the displayed list. The grid shows either the
     * first two methods or all of them, so a grid position equals an index into the full list.
     * Starting at 0 preselects the first method.
     */
    private int selectedPaymentIndex = 0;
    private PaymentData paymentData; // 持有整个数据对象，因为它包含订单和方法
    private TextView productPrice;

    private OnPayListener onPayListener;

    // Grid相关字段
    private GridView paymentMethodGridView;
    private TextView moreMethodButton;
    private LinearLayout paymentMethodContainer;
    /**
     * False limits the grid to at most two methods, one row at two columns. Only
     * togglePaymentMethodExpansion changes it, and setPaymentData keeps it as it is.
     */
    private boolean isPaymentMethodExpanded = false;
    /**
     * Created on the first updatePaymentMethods call with data, then reused through updateData.
     */
    private PaymentMethodAdapter paymentMethodAdapter;

    private String payType;
    /**
     * Layout is built here before any data exists, so the product and price texts stay empty until
     * setPaymentData is called.
     */
    public PaymentView(Activity activity, String viewId) {
        super(activity);
        setGroupAndViewId(GROUP_ID, viewId);
        initView(activity);
    }

    /**
     * contentLayout and hlSizeAdapter must be set before the sections are built, because every
     * builder adds to contentLayout and sizes through hlSizeAdapter. Each builder returns its
     * section so the next can anchor below it: top bar, order info, payment methods, then
     * checkout.
     */
    private void initView(Context context) {
        // 700 x 700 are passed through realSize inside createView; the returned inner layout is
        // the parent for every section.
        contentLayout = createView(700, 700);
        hlSizeAdapter = getSizeAdapter();
        // 创建各个部分
        RelativeLayout topBar = createTopBar(contentLayout);
        LinearLayout orderInfoSection = createOrderInfoSection(contentLayout, topBar);
        LinearLayout paymentMethodSection = createPaymentMethodSection(contentLayout, orderInfoSection);

        createCheckOutButton(contentLayout,paymentMethodSection);
    }

    // 创建头部（支付标题和关闭按钮）
    private RelativeLayout createTopBar(RelativeLayout parent) {
        RelativeLayout topBar = new RelativeLayout(getContext());
        // The order section's BELOW rule refers to this generated id, so it must be set before
        // that rule is built.
        topBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, hlSizeAdapter.realSize(60));
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBarParams.setMargins(hlSizeAdapter.realSize(30), hlSizeAdapter.realSize(20),
                hlSizeAdapter.realSize(30), 0);
        topBar.setLayoutParams(topBarParams);

        // 标题
        TextView titleTv = new TextView(getContext());
        titleTv.setText("支付");
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(32));
        titleTv.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleTv.setLayoutParams(titleParams);

        // 关闭按钮元素： X
        TextView closeTv = createCloseButton();

        topBar.addView(titleTv);
        topBar.addView(closeTv);

        parent.addView(topBar);
        return topBar;
    }

    private TextView createCloseButton() {
        TextView closeTv = new TextView(getContext());
        closeTv.setText("✕");
        closeTv.setTextColor(Color.BLACK);
        closeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(36));
        closeTv.setPadding(hlSizeAdapter.realSize(10), 0, hlSizeAdapter.realSize(10), 0);
        closeTv.setOnClickListener(v -> closeCurrentView()); // 关闭当前视图

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeTv.setLayoutParams(closeParams);
        return closeTv;
    }

    // 创建订单信息部分（订单信息标题 + 商品信息 + 商品金额）
    private LinearLayout createOrderInfoSection(RelativeLayout parent, View topBar) {
        LinearLayout sectionLayout = new LinearLayout(getContext());
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        sectionLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams sectionParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sectionParams.addRule(RelativeLayout.BELOW, topBar.getId());
        sectionParams.setMargins(hlSizeAdapter.realSize(30), hlSizeAdapter.realSize(10),
                hlSizeAdapter.realSize(30), 0);
        sectionLayout.setLayoutParams(sectionParams);

        // 订单信息标题
        TextView orderInfoTitle = new TextView(getContext());
        orderInfoTitle.setText("订单信息:");
        orderInfoTitle.setTextColor(Color.BLACK);
        orderInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(32));
        orderInfoTitle.setTypeface(null, Typeface.BOLD);
        sectionLayout.addView(orderInfoTitle);

        // 订单信息内容框 (浅色背景圆角)
        LinearLayout contentBox = new LinearLayout(getContext());
        contentBox.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        boxParams.topMargin = hlSizeAdapter.realSize(10);
        contentBox.setLayoutParams(boxParams);
        GradientDrawable boxBg = new GradientDrawable();
        boxBg.setShape(GradientDrawable.RECTANGLE);
        boxBg.setCornerRadius(hlSizeAdapter.realSize(10));
        boxBg.setColor(Color.parseColor("#F5F5F5"));
        contentBox.setBackground(boxBg);
        contentBox.setPadding(hlSizeAdapter.realSize(20), hlSizeAdapter.realSize(30),
                hlSizeAdapter.realSize(20), hlSizeAdapter.realSize(30));

        // 商品信息
        TextView productInfo = new TextView(getContext());
        productInfo.setId(View.generateViewId());
        productInfo.setTag("productInfo"); // 添加tag以便查找
        productInfo.setTextColor(Color.DKGRAY);
        productInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(26));
        contentBox.addView(productInfo);

        // 商品金额
        TextView productPrice = new TextView(getContext());
        productPrice.setId(View.generateViewId());
        productPrice.setTag("productPrice"); // 添加tag以便查找
        productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(26));
        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        priceParams.topMargin = hlSizeAdapter.realSize(8);
        productPrice.setLayoutParams(priceParams);
        contentBox.addView(productPrice);

        sectionLayout.addView(contentBox);
        parent.addView(sectionLayout);

        return sectionLayout;
    }

    // 创建支付方式部分（使用Grid）
    private LinearLayout createPaymentMethodSection(RelativeLayout parent, View prevView) {
        LinearLayout sectionLayout = new LinearLayout(getContext());
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        sectionLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams sectionParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sectionParams.addRule(RelativeLayout.BELOW, prevView.getId());
        sectionParams.setMargins(hlSizeAdapter.realSize(20), hlSizeAdapter.realSize(25),
                hlSizeAdapter.realSize(20), 0);
        sectionLayout.setLayoutParams(sectionParams);

        // 支付方式标题
        TextView titleTv = new TextView(getContext());
        titleTv.setText("支付方式:");
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(32));
        titleTv.setTypeface(null, Typeface.BOLD);
        sectionLayout.addView(titleTv);

        //创建包含Grid和按钮的容器
        paymentMethodContainer = new LinearLayout(getContext());
        paymentMethodContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.topMargin = hlSizeAdapter.realSize(15);
        paymentMethodContainer.setLayoutParams(containerParams);

        //创建2列Grid
        paymentMethodGridView = new GridView(getContext());
        paymentMethodGridView.setNumColumns(2); // 固定2列
        paymentMethodGridView.setHorizontalSpacing(hlSizeAdapter.realSize(15));
        paymentMethodGridView.setVerticalSpacing(hlSizeAdapter.realSize(15));
        paymentMethodGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        paymentMethodGridView.setVerticalScrollBarEnabled(true);
        // This starting height of 100 is replaced on the first updatePaymentMethods call by
        // realSize(110), or by 1.8 times that when expanded.
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                hlSizeAdapter.realSize(100)
        );
        paymentMethodGridView.setLayoutParams(gridParams);
        paymentMethodContainer.addView(paymentMethodGridView);

        // "更多方式"按钮，支付方式数量大于2时显示
        moreMethodButton = new TextView(getContext());
        moreMethodButton.setText("更多方式 ▼");
        moreMethodButton.setTextColor(Color.GRAY);
        moreMethodButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(26));
        moreMethodButton.setGravity(Gravity.CENTER);
        moreMethodButton.setPadding(0, hlSizeAdapter.realSize(15), 0, 0);
        moreMethodButton.setVisibility(View.GONE); // 默认隐藏，有需要时显示
        moreMethodButton.setOnClickListener(v -> togglePaymentMethodExpansion());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        moreMethodButton.setLayoutParams(buttonParams);
        paymentMethodContainer.addView(moreMethodButton);
        sectionLayout.addView(paymentMethodContainer);
        parent.addView(sectionLayout);
        return sectionLayout;
    }

    // 创建其他部分（多个图标示例）
    private LinearLayout createOthersSection(RelativeLayout parent, View prevView) {
        LinearLayout sectionLayout = new LinearLayout(getContext());
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        sectionLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams sectionParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sectionParams.addRule(RelativeLayout.BELOW, prevView.getId());
        sectionParams.setMargins(hlSizeAdapter.realSize(30), hlSizeAdapter.realSize(25),
                hlSizeAdapter.realSize(30), 0);
        sectionLayout.setLayoutParams(sectionParams);

        // 其他标题和更多方式
        RelativeLayout titleLayout = new RelativeLayout(getContext());
        titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView titleTv = new TextView(getContext());
        titleTv.setText("其他");
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(36));
        titleTv.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleTv.setLayoutParams(titleParams);

        TextView moreTv = new TextView(getContext());
        moreTv.setText("更多方式 >");
        moreTv.setTextColor(Color.GRAY);
        moreTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(24));
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        moreTv.setLayoutParams(moreParams);

        titleLayout.addView(titleTv);
        titleLayout.addView(moreTv);
        sectionLayout.addView(titleLayout);
        // 其他类型图标的容器（目前为空）
        LinearLayout otherIconsLayout = new LinearLayout(getContext());
        otherIconsLayout.setOrientation(LinearLayout.HORIZONTAL);
        otherIconsLayout.setId(View.generateViewId());
        LinearLayout.LayoutParams iconsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconsParams.topMargin = hlSizeAdapter.realSize(15);
        otherIconsLayout.setLayoutParams(iconsParams);
        sectionLayout.addView(otherIconsLayout);
        parent.addView(sectionLayout);
        return sectionLayout;
    }

    // 创建支付按钮
    private void createCheckOutButton(RelativeLayout parent, View prevView) {
        TextView checkOutBtn = new TextView(getContext());
        checkOutBtn.setId(View.generateViewId());
        checkOutBtn.setText("支付");
        checkOutBtn.setTextColor(Color.BLACK);
        checkOutBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(32));
        checkOutBtn.setTypeface(null, Typeface.BOLD);
        checkOutBtn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, hlSizeAdapter.realSize(80));
        btnParams.addRule(RelativeLayout.BELOW, prevView.getId());
        btnParams.setMargins(hlSizeAdapter.realSize(30), hlSizeAdapter.realSize(20),
                hlSizeAdapter.realSize(30), hlSizeAdapter.realSize(20));
        checkOutBtn.setLayoutParams(btnParams);

        // 按钮圆角背景 (黄色)
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setShape(GradientDrawable.RECTANGLE);
        btnBg.setCornerRadius(hlSizeAdapter.realSize(28));
        btnBg.setColor(Color.parseColor("#FFD700")); // 金色/黄色
        checkOutBtn.setBackground(btnBg);
        // Nothing happens without a listener. The index is range-checked against the current list.
        // For example, with no data, or with index 3 on a two-method list, the listener gets null
        // and an empty pay type.
        checkOutBtn.setOnClickListener(v -> {
            if (onPayListener != null) {
                PaymentMethod selectedMethod = (paymentData != null && paymentData.getPaymentMethods() != null &&
                        selectedPaymentIndex >= 0 && selectedPaymentIndex < paymentData.getPaymentMethods().size())
                        ? paymentData.getPaymentMethods().get(selectedPaymentIndex) : null;
                String payType = selectedMethod != null ? selectedMethod.getPayType() : "";
                onPayListener.onPayClick(selectedMethod, payType);

            }
        });
        parent.addView(checkOutBtn);
    }

    // 设置数据
    public void setPaymentData(PaymentData data) {
        // This re-renders immediately, using the current selectedPaymentIndex and expansion state;
        // an index beyond the new method list goes back to the first method.
        this.paymentData = data;
        // Example: index 3 with a new list of two methods resets to 0, while index 1 with two
        // methods is kept. Null data or a null list leaves the index unchanged.
        if (data != null && data.getPaymentMethods() != null && selectedPaymentIndex >= data.getPaymentMethods().size()) {
            selectedPaymentIndex = 0;
        }
        // With null data, refreshUI returns at once, so the previous texts and grid stay on
        // screen.
        refreshUI();
    }

    // 刷新整个UI
    private void refreshUI() {
        if (paymentData == null) return;

        // 更新订单信息
        updateOrderInfo();

        // 更新支付方式列表
        updatePaymentMethods();
    }

    // 更新订单信息
    private void updateOrderInfo() {
        if (paymentData.getOrderInfo() == null) {
            return;
        }

        OrderInfo orderInfo = paymentData.getOrderInfo();
        //更新商品信息
        View productInfoView = contentLayout.findViewWithTag("productInfo");
        if (productInfoView instanceof TextView) {
            TextView productInfoTv = (TextView) productInfoView;
            // A null product info is appended as the text "null" by string concatenation.
            productInfoTv.setText("商品信息:  " + orderInfo.getProductInfo());

        }

        // 更新商品金额
        if (paymentData != null && paymentData.getPaymentMethods() != null
                && selectedPaymentIndex < paymentData.getPaymentMethods().size()) {

            // Only the upper bound is checked here. The index stays non-negative because it starts
            // at 0 and is only set from grid positions.
            PaymentMethod selectedMethod = paymentData.getPaymentMethods().get(selectedPaymentIndex);
            View productPriceView = contentLayout.findViewWithTag("productPrice");
            if (productPriceView instanceof TextView) {
                TextView productPrice = (TextView) productPriceView;

                // The symbol comes from CurrencySymbols for the method's currency, and the amount
                // text from getDisplayAmount, joined with no space.
                String currencySymbol = CurrencySymbols.getCurrencySymbol(selectedMethod.getCurrency());
                String amountText = "商品金额:  " + currencySymbol + selectedMethod.getDisplayAmount();
                productPrice.setText(amountText);

                // 将金额部分单独设置颜色
                SpannableString text = new SpannableString(productPrice.getText());
                // Start index 7 is the length of the prefix "商品金额:  " (four characters, a colon
                // and two spaces). The color therefore covers the currency symbol and amount to
                // the end: "商品金额:  ¥9.90" colors "¥9.90". Changing the prefix requires changing
                // this offset.
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8C00")), 7, productPrice.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                productPrice.setText(text);
            }
        }
    }


    // 更新支付方式列表（Grid数据源）
    private void updatePaymentMethods() {
        if (paymentData.getPaymentMethods() == null || paymentMethodGridView == null) {
            return;
        }

        List<PaymentMethod> methods = paymentData.getPaymentMethods();
        int totalMethods = methods.size();

        // 显示逻辑：如果未展开，只显示前2个支付方式
        List<PaymentMethod> displayMethods;
        if (!isPaymentMethodExpanded) {
            // Keeps the first min(2, n) methods: five methods give 2, one gives 1, none gives an
            // empty grid. subList is a view of the data list, but the adapter copies it.
            displayMethods = methods.subList(0, Math.min(2, totalMethods));
        } else {
            displayMethods = methods;
        }
        // 根据展开状态调整Grid高度
        int gridHeight;
        if (isPaymentMethodExpanded) {
            // 展开状态显示更多行，调整为1.8倍高度
            gridHeight = (int)(hlSizeAdapter.realSize(110) * 1.8);
        } else {

            // 收起状态使用基础高度
            gridHeight = hlSizeAdapter.realSize(110);
        }
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, gridHeight);
        // Fresh params on every call replace both the initial height from
        // createPaymentMethodSection and any earlier height.
        paymentMethodGridView.setLayoutParams(gridParams);

        // 设置适配器
        if (paymentMethodAdapter == null) {
            paymentMethodAdapter = new PaymentMethodAdapter(displayMethods);
            paymentMethodGridView.setAdapter(paymentMethodAdapter);
        } else {
            paymentMethodAdapter.updateData(displayMethods);
        }

        // 根据是否显示所有方式来更新"更多方式"按钮
        if (totalMethods > 2 && !isPaymentMethodExpanded) {
            moreMethodButton.setVisibility(View.VISIBLE);
            moreMethodButton.setText("更多方式 ▼");
        } else {
            moreMethodButton.setVisibility(View.GONE);
        }
        // 确保重新布局
        paymentMethodContainer.requestLayout();
        contentLayout.requestLayout();
    }

    // 切换支付方式列表的展开/收起状态
    private void togglePaymentMethodExpansion() {
        isPaymentMethodExpanded = !isPaymentMethodExpanded;
        updatePaymentMethods();
    }

    // 创建单个支付方式卡片
    private FrameLayout createPaymentMethodCard(PaymentMethod method, boolean isSelected) {
        FrameLayout card = new FrameLayout(getContext());

        // 卡片背景
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setShape(GradientDrawable.RECTANGLE);
        cardBg.setCornerRadius(hlSizeAdapter.realSize(10));
        cardBg.setColor(Color.WHITE);
        cardBg.setStroke(hlSizeAdapter.realSize(3), isSelected ? Color.parseColor("#FFD700") : Color.parseColor("#CCCCCC"));
        card.setBackground(cardBg);

        // 设置标签用于识别
        card.setTag(method.getId());

        // 内容布局
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setPadding(hlSizeAdapter.realSize(10), hlSizeAdapter.realSize(12),
                hlSizeAdapter.realSize(10), hlSizeAdapter.realSize(12));

        // 图标
        ImageView iconView = new ImageView(getContext());

        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                hlSizeAdapter.realSize(50), hlSizeAdapter.realSize(50));
        iconParams.leftMargin = hlSizeAdapter.realSize(5);  // 增加左边距
        iconView.setLayoutParams(iconParams);

        // 加载图标 - 增加调试日志
        String iconUrl = method.getIcon();
        Log.d(TAG, "Loading icon: " + iconUrl + " for " + method.getName());
        // A null or empty URL shows the report image directly, and an exception thrown while
        // starting the load is logged and also falls back to it. Failures during the load itself
        // are handled by HLImage's error image.
        try {
            if (iconUrl != null && !iconUrl.isEmpty()) {
                HLImage.with(getContext(), iconUrl)
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .error(android.R.drawable.ic_menu_report_image)
                        .centerInside()  // 在ImageView内部居中显示
                        .into(iconView);
            } else {
                Log.e(TAG, "Icon URL is null or empty for " + method.getName());
                iconView.setImageResource(android.R.drawable.ic_menu_report_image);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading icon: " + e.getMessage());
            iconView.setImageResource(android.R.drawable.ic_menu_report_image);
        }

        contentLayout.addView(iconView);

        // 名称
        TextView nameView = new TextView(getContext());
        nameView.setText(method.getName());
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(20));
        nameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the name all the row width the icon leaves.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.weight = 1;
        nameParams.leftMargin = hlSizeAdapter.realSize(10);
        nameView.setLayoutParams(nameParams);
        contentLayout.addView(nameView);

        card.addView(contentLayout);
        // 添加折扣标签（如果有折扣）
        if (method.getDiscountPercent() > 0) {
            TextView discountTag = new TextView(getContext());
            discountTag.setText("-" + method.getDiscountPercent() + "%");
            discountTag.setTextColor(Color.WHITE);
            discountTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, hlSizeAdapter.realSizeF(18));
            discountTag.setTypeface(null, Typeface.BOLD);
            discountTag.setPadding(hlSizeAdapter.realSize(8), hlSizeAdapter.realSize(2),
                    hlSizeAdapter.realSize(8), hlSizeAdapter.realSize(2));

            // 折扣标签背景
            GradientDrawable discountBg = new GradientDrawable();
            discountBg.setShape(GradientDrawable.RECTANGLE);
            discountBg.setCornerRadius(hlSizeAdapter.realSize(8));
            discountBg.setColor(Color.parseColor("#FF4444"));
            discountTag.setBackground(discountBg);

            // 设置折扣标签位置（右上角）
            FrameLayout.LayoutParams discountParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            discountParams.gravity = Gravity.TOP | Gravity.RIGHT;
            discountParams.rightMargin = hlSizeAdapter.realSize(5);
            discountParams.topMargin = hlSizeAdapter.realSize(5);
            discountTag.setLayoutParams(discountParams);
            card.addView(discountTag);
        }
        return card;
    }

    // 选择支付方式
    private void selectPaymentMethod(int index) {
        if (selectedPaymentIndex == index) return;

        selectedPaymentIndex = index;

        // 更新UI
        updatePaymentMethods();

        // 更新商品金额
        updateOrderInfo();
    }

    // 支付方式适配器
    private class PaymentMethodAdapter extends BaseAdapter {
        private List<PaymentMethod> methods;

        public PaymentMethodAdapter(List<PaymentMethod> methods) {
            this.methods = new ArrayList<>(methods);
        }

        /**
         * The adapter keeps the same list object. notifyDataSetChanged makes the grid call getView
         * again for the visible positions.
         */
        public void updateData(List<PaymentMethod> newMethods) {
            methods.clear();
            methods.addAll(newMethods);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return methods.size();
        }

        @Override
        public Object getItem(int position) {
            return methods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaymentMethod method = methods.get(position);
            boolean isSelected = (position == selectedPaymentIndex);

            FrameLayout card = createPaymentMethodCard(method, isSelected);
            // The lambda captures this position, so a tap selects the method at the same index in
            // paymentData.
            card.setOnClickListener(v -> selectPaymentMethod(position));

            return card;
        }
    }
    // 设置支付监听器
    public void setOnPayClickListener(OnPayListener listener) {
        this.onPayListener = listener;
    }
}
