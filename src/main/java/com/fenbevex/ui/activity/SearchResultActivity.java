/*
 * Lists the articles carried as a JSON string in the "searchResult" extra. onCreate binds that
 * string's "articles" field to a List<Article> with Jackson and shows a toast when nothing was
 * found. It then hands the list to ResultAdapter, which reads the shared articles field to fill
 * each row with a title and a time. Tapping a row opens NewsDetailsActivity with that article's id
 * and type.
 */
package com.fenbevex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.Article;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.ViewHolder;

public class SearchResultActivity extends BaseActivity {

    ListView listView;

    /**
     * Stays null if parsing fails; the adapter treats null as an empty list.
     */
    private List<Article> articles;

    ResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_search_result);
        initViews();

        String articleJson = getIntent().getStringExtra("searchResult");

        ObjectMapper objectMapper = JsonMapper.getMapper();
        try {
            // The element type is built through TypeFactory because type erasure leaves no
            // List<Article>.class to pass.
            articles = objectMapper.readValue(CommonUtils.getJsonField(articleJson, "articles")
                    , TypeFactory.collectionType(List.class, Article.class));
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A parse failure (null) and an empty result both show the toast, and the list still
        // receives an adapter with zero rows.
        if (articles == null || articles.size() == 0) {
            showToast("没有找到您想要的结果！");
        }
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes articles directly, which matches getItemId returning the
                // position.
                Intent intent = new Intent(SearchResultActivity.this,
                        NewsDetailsActivity.class);
                intent.putExtra("id", articles.get(position).getId());
                intent.putExtra("articleType", articles.get(position).getArticletype());
                Log.d("articleType", articles.get(position).getArticletype());
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.search_result_list);
        setupDefaultTitleBar(getResources().getString(R.string.search_result),
                false, true);
    }

    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returning 0 for a null list means getView is never called without data.
            return articles == null ? 0 : articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles == null ? null : articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new row is inflated only when none is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.collection_list_item, parent, false);
            }
            // Looks up the title and time views inside this row view.
            TextView articleTitle = ViewHolder.findCachedView(convertView, R.id.collect_title);
            TextView articleTime = ViewHolder.findCachedView(convertView, R.id.collect_time);

            articleTitle.setText(articles.get(position).getArticlename());
            articleTime.setText(articles.get(position).getArticletime());
            return convertView;
        }
    }
}
