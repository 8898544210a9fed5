/*
 * Holds the parsed agreement payload as plain public fields that RegionAgreement fills from a JSON
 * string and AgreementView reads to build the dialog. Sections become the checkbox rows under a
 * root line taken from content, and their ids, with those of nested items, are what the confirm
 * button reports.
 */
package com.valvolia.impl.agreement.model;

import java.util.List;

/**
 * @Description: 数据类
 */
public class DataBean {
    //协议id
    public int agreement_id;

    //地区名称前缀（例如当前地区）
    public String region_prefix;

    //地区名称前缀颜色
    public String region_prefix_color;

    //选中地区名称（例如中国大陆）
    public String region;

    //地区代码
    public String region_code;

    //联合地区代码（CN-GD）
    public String area_code;

    //全部阅读同意提示（作为根节点文字）
    public String content;

    //全部阅读同意提示颜色（目前未用）
    public String content_color;

    //弹窗标题
    public String title;

    //是否需要同意
    public boolean need_agree;

    //确认按钮文字
    public String confirm_button_text;

    //条约列表
    public List<SectionBean> sections;

    //策略页面列表
    public List<PolicyBean> policies;

    public static class PolicyBean {
        //策略名
        public String policy_name;

        //策略URL
        public String policy_url;
    }
    /**
     * type picks the rendering: multiple_selection turns items into child checkboxes, and
     * single_selection_with_link shows prefix, linked content and suffix; every required id must
     * be selected before confirm is enabled.
     */
    public static class SectionBean {
        //协议款id
        public String id;

        //协议款类型
        public String type;

        //是否必选
        public boolean required;

        //协议内容
        public String content;

        //协议内容前缀（后面紧跟协议内容）
        public String content_prefix;

        //协议内容后缀（前面紧跟协议内容）
        public String content_suffix;

        //协议内容链接
        public String link;

        //协议内容链接颜色
        public String link_color;

        //嵌套协议项
        public List<ItemBean> items;
    }
    public static class ItemBean {
        //协议项id
        public String id;

        //协议项内容
        public String content;

        //协议项是否必选
        public boolean required;
    }
}
