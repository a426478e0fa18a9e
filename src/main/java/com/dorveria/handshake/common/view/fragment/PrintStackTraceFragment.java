/*
 * Shows a title and, when a throwable is set, a text trace built from the throwable's toString
 * line followed by one tab-indented "at" line per stack frame.
 */
package com.dorveria.handshake.common.view.fragment;

import android.os.Bundle;
import android.widget.TextView;
import com.dorveria.handshake.R;

public final class PrintStackTraceFragment extends FDFragment {
    @Override
    protected void onViewReady(Bundle bundle) {
        super.onViewReady(bundle);
        setTitle(this.title);
        TextView textView = (TextView) findView(R.id.tv_stack_trace);
        // With a null throwable the text view is left untouched, so it keeps whatever text the
        // layout gives it; the title is set either way.
        if (this.throwable != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.throwable.toString());
            sb.append("\n");
            for (StackTraceElement stackTraceElement : this.throwable.getStackTrace()) {
                sb.append("\tat ");
                sb.append(stackTraceElement.toString());
                sb.append("\n");
            }
            textView.setText(sb.toString());
        }
    }

    private String title;
    private Throwable throwable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print_stack_trace;
    }
}
