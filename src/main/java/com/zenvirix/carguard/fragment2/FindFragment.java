/*
 * Shows the find page as a paged list of articles, 30 per page, from UserApi.getArticleList. Each
 * response is parsed straight into ArticleItem objects, with no response-code check. Tapping a row
 * opens the article's link address in WebViewHelperActivity, with the article title as the screen
 * title.
 */
package com.zenvirix.carguard.fragment2;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.fragment.BaseListFragment;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.adapter4.FindAdapter;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.model2.ArticleItem;
import com.zenvirix.carguard.ui.WebViewHelperActivity;

import java.util.List;

/**
 * Article list of the find page
 */
public class FindFragment extends BaseListFragment<ArticleItem> {
    /**
     * Article list adapter
     */
    private FindAdapter adapter;

    @Override
    protected void initPage() {
        getTopManager().getBackView().setVisibility(View.GONE);
        setPageTitle(R.string.find);
    }

    @Override
    protected List<ArticleItem> requestData(int page) {
        String json = UserApi.getArticleList(page);
        // Whatever parseList returns, null or empty included, is handed to the base list as this
        // page.
        return new ArticleItem(json).parseList();
    }

    @Override
    public void initValues() {
        super.initValues();
        // Re-applied after every refresh: list dividers are set to 0 height, and View.VISIBLE
        // shows the top bar line.
        getPageListView().setDividerHeight(0);
        getTopManager().setLineViewVisibility(View.VISIBLE);
    }

    @Override
    protected void onItemClick(int position) {
        // Title and URL are read from the base list's data at the tapped position, so the position
        // must be a valid index into getPageDataList.
        Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
        intent.putExtra("title", getPageDataList().get(position).getArticleTitle());
        intent.putExtra("url", getPageDataList().get(position).getLinkAddress());
        startActivity(intent);
    }

    @Override
    protected BaseAdapter createAdapter(List<ArticleItem> list) {
        // The adapter is built over the list the base class passes in, not over a copy kept here.
        adapter = new FindAdapter(getPageContext(), list);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        return 30;
    }

}
