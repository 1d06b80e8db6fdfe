/*
 * Reuses the news home page for industry news, with article type "4", three groups numbered 21, 22
 * and 23, the names below and its own title.
 */
package com.fenbevex.ui.activity;

import com.dorrolor.www.R;

/**
 * 行业资讯：文章分组21~23，页面同新闻首页
 *
 */
public class IndustryInfoActivity extends NewsHomeActivity {

    @Override
    protected String getArticleType() {
        return "4";
    }

    @Override
    protected int getFirstGroup() {
        return 21;
    }

    @Override
    protected String[] getGroupNames() {
        return new String[]{"行业动态", "企业资讯", "产品资讯"};
    }

    @Override
    protected String getPageTitle() {
        return getResources().getString(R.string.home_item4_research);
    }
}
