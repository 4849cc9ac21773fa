/*
 * Backs a list of Pattern rows. Each row shows the title, an "#id by user" caption and the pattern
 * bitmap tiled across an ImageView, and a download starts when the bitmap is not loaded yet. The
 * adapter owns its patterns and destroys them when they are removed or replaced, so callers must
 * not keep using a Pattern once it leaves the list.
 */
package com.dr.patterns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dr.patterns.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PatternsAdapter extends BaseAdapter {
    private static final String TAG = PatternsAdapter.class.getSimpleName();

    private List<Pattern> patterns = new ArrayList<Pattern>();

    /**
     * Destroys every pattern in the current list before taking the new one. The new list is stored
     * by reference, not copied.
     */
    public void setPatterns(final List<Pattern> patterns) {
        destroy();
        this.patterns = patterns;
    }

    /**
     * Indexes out of range, including negative ones, are ignored silently.
     */
    public void removePattern(int index) {
        if (index >= 0 && index < patterns.size()) {
            Pattern pattern = patterns.get(index);
            pattern.destroy();
            patterns.remove(index);
        }
    }

    public void destroy() {
        for (Pattern p : patterns) {
            p.destroy();
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A row is reused only when its pattern already has a bitmap and its caption matches this
        // pattern's "#id by user " text. Any other row is dropped and a fresh one is inflated, so
        // a recycled view never shows another pattern's image.
        final Pattern pattern = patterns.get(position);
        final String idAndUser = "#" + pattern.getId() + " by " + pattern.getUsername() + " ";

        if (pattern.getBm() == null) {
            convertView = null;
        }
        if (convertView != null) {
            TextView tv = convertView.findViewById(R.id.id_and_user);
            if (tv == null || !idAndUser.equals(tv.getText())) {
                convertView = null;
            }
        }
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pattern_row, parent, false);

            TextView tv = convertView.findViewById(R.id.title);
            tv.setText(pattern.getTitle());

            ImageView imageView = convertView.findViewById(R.id.pattern);
            if (pattern.getBm() == null) {
                // A missing bitmap starts a fetch into this row's ImageView. If the fetch is
                // rejected, the error is logged and the row stays without an image.
                try {
                    pattern.fetch(imageView);
                } catch (final RejectedExecutionException reex) {
                    LogUtil.e(TAG, "Unable to retrieve patterns", reex);
                }
            } else {
                setPatternInView(pattern.getBm(), imageView);
            }

            tv = convertView.findViewById(R.id.id_and_user);
            tv.setText(idAndUser);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return patterns.size();
    }

    @Override
    public Object getItem(final int position) {
        return patterns.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public static void setPatternInView(final Bitmap bm, final ImageView imageView) {
        BitmapDrawable bd = new BitmapDrawable(bm);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        imageView.setImageDrawable(bd);
    }
}
