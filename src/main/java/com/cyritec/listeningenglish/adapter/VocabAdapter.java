/*
 * Parses a song's vocabulary string into two parallel arrays, words and their meanings, and shows
 * one row per pair. All parsing happens in the constructor, so later changes to the song are not
 * reflected.
 */
package com.cyritec.listeningenglish.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.item.Song;

public class VocabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String[] originals;

    private String[] translations;

    public VocabAdapter(Song song) {
        // each entry holds an original word and its meaning separated by ','
        String voc = song.getVoc();
        // Null or short strings (6 chars or fewer) give empty arrays. Otherwise three chars are
        // cut from each end, entries are split on "'),('" and each entry on "','". Example:
        // "(('a','x'),('b','y'))" trims to "a','x'),('b','y", giving the pairs (a,x) and (b,y).
        if (voc !=null && voc.length()>6) {
            voc = voc.substring(3, voc.length() - 3);
            String[] splits = voc.split("'\\),\\('");
            originals = new String[splits.length];
            translations = new String[originals.length];
            for (int i = 0; i < splits.length; i++) {
                String[] ss = splits[i].split("','");
                // An entry without a separator becomes two empty strings, so the arrays stay
                // index-aligned with splits.
                if (ss.length < 2) {
                    originals[i] = "";
                    translations[i] = "";
                } else {
                    originals[i] = ss[0];
                    translations[i] = ss[1];
                }
            }
        } else {
            originals = new String[0];
            translations = new String[0];
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_vocal, parent, false);
        VocabViewHolder vh = new VocabViewHolder(v);
        vh.original = v.findViewById(R.id.txt_original);
        vh.means = v.findViewById(R.id.txt_means);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VocabViewHolder) {

            VocabViewHolder vh = (VocabViewHolder) holder;
            // Failures are only printed, leaving the row's text as it was.
            try {
                vh.original.setText(originals[position]);
                vh.means.setText(translations[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the number of parsed entries, which is 0 for an empty or short
        // vocabulary string.
        return translations == null ? 0 : translations.length;
    }

    private class VocabViewHolder extends RecyclerView.ViewHolder {
        public TextView original, means;

        public VocabViewHolder(View v) {
            super(v);
        }
    }
}
