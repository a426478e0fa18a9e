/*
 * Binds one suggestion row from a Word: the word's <em> markers become colored font tags before
 * TextViewUtils sets the text, and two clicks post events on RxBus. Tapping the text posts a
 * trimmed SearchKeyWordEvent tagged "guess", while the icon posts a CompleteKeyWordEvent. Both
 * read the text back from the view rather than from the Word.
 */
package com.dorveria.handshake.feature.search.view.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.app.search.data.event.CompleteKeyWordEvent;
import com.dorveria.handshake.modules.search.data.event.SearchKeyWordEvent;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.html.TextViewUtils;
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder;
import com.dorveria.handshake.model4.Word;

public final class RecommendWordsSearchViewHolder extends BaseViewHolder {

    // region BindView

    private final TextView mKeywordText;

    private final ImageView mDeleteIcon;

    // endregion

    // region Lifecycle

    public RecommendWordsSearchViewHolder(View itemView) {
        super(itemView);
        mKeywordText = (TextView) findView(R.id.text_recommend_keyword);
        mDeleteIcon = (ImageView) findView(R.id.image_complete);
    }

    // endregion

    // region Binding

    public void bind(final int position, Word bd) {
        // bd must not be null, since getWord is called on it directly.
        TextViewUtils.setText(mKeywordText, highlightKeyword(bd.getWord()));

        mKeywordText.setOnClickListener(new GKOnClickListener() {

            @Override
            protected void onViewClick(int viewId, View view) {
                String word = mKeywordText.getText().toString();
                if (TextUtils.isEmpty(word.trim())) {
                    return;
                }
                RxBus.post(new SearchKeyWordEvent(position, word.trim(), "guess"));
            }
        });

        mDeleteIcon.setOnClickListener(new GKOnClickListener() {

            @Override
            protected void onViewClick(int viewId, View view) {
                // No blank check or trimming here, so the event carries the view text exactly as
                // it is, even when it is empty.
                String word = mKeywordText.getText().toString();
                RxBus.post(new CompleteKeyWordEvent(position, word));
            }
        });
    }

    /**
     * Only the exact lowercase tags are replaced: a<em>b</em> becomes a<font
     * color="#f85f48">b</font>. A null word is returned as null.
     */
    private String highlightKeyword(String word) {
        if (word == null) {
            return null;
        }
        return word
                .replace("<em>", "<font color=\"#f85f48\">")
                .replace("</em>", "</font>");
    }

    // endregion
}
