/*
 * One payment route from the payment-routers reply: a plain holder with a getter and setter per
 * field and no checks. Within this code, PaymentHubSDK reads only router key, name, icon, discount
 * rate, pay type, currency and display amount from it when it builds each PaymentMethod.
 */
package com.hl.paymethub.model;

public class PaymentRouter {
    /**
     * Passed first to the PaymentMethod constructor, ahead of name and icon, which follow in that
     * order.
     */
    private String router_key;
    private String name;
    private String pay_type;
    private String pay_channel_id;
    private String pay_category;
    private String icon;
    /**
     * Passed to PaymentMethod after pay_type, and before display_amount.
     */
    private String currency;
    private String checkout_mode;
    /**
     * Integer flags that were never set keep Java's default of 0, as do is_recommend and the bonus
     * item counts below.
     */
    private int iap_open;
    private int owp_open;
    private String refund_supported;
    /**
     * The limits are kept as Strings, so anyone comparing them with an amount must parse them
     * first.
     */
    private String down_limit;
    private String up_limit;
    private String limit_currency;
    /**
     * Double fields that were never set read as 0.0.
     */
    private double fee_rate_percent;
    private double fee_rate_fixed;
    /**
     * A fraction that PaymentHubSDK multiplies by 100 and truncates to an int discount, so 0.5
     * becomes 50 and 0.125 becomes 12. If it is left unset, it reads 0.0 and gives a discount of
     * 0.
     */
    private double discount_rate;
    private int is_recommend;
    /**
     * Passed unchanged as the PaymentMethod's display amount. It is kept as text, so it has
     * whatever format the reply carried.
     */
    private String display_amount;
    private String pay_amount;
    private double bonus_percent;
    private int bonus_item_id;
    /**
     * A String field, so it reads null when the reply did not set it, unlike the int bonus fields,
     * which read 0.
     */
    private String bonus_item_icon_url;
    private int bonus_item_num;

    public String getRouter_key() {
        return router_key;
    }

    public void setRouter_key(String router_key) {
        this.router_key = router_key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_channel_id() {
        return pay_channel_id;
    }

    public void setPay_channel_id(String pay_channel_id) {
        this.pay_channel_id = pay_channel_id;
    }

    public String getPay_category() {
        return pay_category;
    }

    public void setPay_category(String pay_category) {
        this.pay_category = pay_category;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCheckout_mode() {
        return checkout_mode;
    }

    public void setCheckout_mode(String checkout_mode) {
        this.checkout_mode = checkout_mode;
    }

    public int getIap_open() {
        return iap_open;
    }

    public void setIap_open(int iap_open) {
        this.iap_open = iap_open;
    }

    public int getOwp_open() {
        return owp_open;
    }

    public void setOwp_open(int owp_open) {
        this.owp_open = owp_open;
    }

    public String getRefund_supported() {
        return refund_supported;
    }

    public void setRefund_supported(String refund_supported) {
        this.refund_supported = refund_supported;
    }

    public String getDown_limit() {
        return down_limit;
    }

    public void setDown_limit(String down_limit) {
        this.down_limit = down_limit;
    }

    public String getUp_limit() {
        return up_limit;
    }

    public void setUp_limit(String up_limit) {
        this.up_limit = up_limit;
    }

    public String getLimit_currency() {
        return limit_currency;
    }

    public void setLimit_currency(String limit_currency) {
        this.limit_currency = limit_currency;
    }

    public double getFee_rate_percent() {
        return fee_rate_percent;
    }

    public void setFee_rate_percent(double fee_rate_percent) {
        this.fee_rate_percent = fee_rate_percent;
    }

    public double getFee_rate_fixed() {
        return fee_rate_fixed;
    }

    public void setFee_rate_fixed(double fee_rate_fixed) {
        this.fee_rate_fixed = fee_rate_fixed;
    }

    public double getDiscount_rate() {
        return discount_rate;
    }

    /**
     * Stores the fraction as given: no range is enforced, so a negative value or one above 1
     * reaches the discount calculation unchanged.
     */
    public void setDiscount_rate(double discount_rate) {
        this.discount_rate = discount_rate;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getDisplay_amount() {
        return display_amount;
    }

    public void setDisplay_amount(String display_amount) {
        this.display_amount = display_amount;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public double getBonus_percent() {
        return bonus_percent;
    }

    public void setBonus_percent(double bonus_percent) {
        this.bonus_percent = bonus_percent;
    }

    public int getBonus_item_id() {
        return bonus_item_id;
    }

    public void setBonus_item_id(int bonus_item_id) {
        this.bonus_item_id = bonus_item_id;
    }

    public String getBonus_item_icon_url() {
        return bonus_item_icon_url;
    }

    public void setBonus_item_icon_url(String bonus_item_icon_url) {
        this.bonus_item_icon_url = bonus_item_icon_url;
    }

    public int getBonus_item_num() {
        return bonus_item_num;
    }

    public void setBonus_item_num(int bonus_item_num) {
        this.bonus_item_num = bonus_item_num;
    }
}
