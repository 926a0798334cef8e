// Stand-in for IndexableRecyclerView's adapter (me.yokeyword.indexablerv, not served here): holds the
// entities, sorts them by the pinyin of getFieldIndexBy() and groups them under its first letter
// (A-Z, else "#"); IndexableLayout shows a title row per letter, then the entity rows.
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class IndexableAdapter<T extends IndexableEntity> {

    private static Object transliterator;

    private List<T> datas;
    private final List<T> items = new ArrayList<>();
    private final List<String> letters = new ArrayList<>();
    /** Set by the IndexableLayout showing this adapter. */
    Runnable observer;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        this.datas = datas;
        items.clear();
        letters.clear();
        if (datas != null) {
            final List<Object[]> keyed = new ArrayList<>();
            for (T entity : datas) {
                String pinyin = pinyin(entity.getFieldIndexBy());
                entity.setFieldPinyinIndexBy(pinyin);
                char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
                String letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
                keyed.add(new Object[]{letter, pinyin, entity});
            }
            // Stable: A-Z then "#", each by pinyin.
            Collections.sort(keyed, (a, b) -> {
                String la = (String) a[0], lb = (String) b[0];
                if (!la.equals(lb)) {
                    if (la.equals("#")) return 1;
                    if (lb.equals("#")) return -1;
                    return la.compareTo(lb);
                }
                return ((String) a[1]).compareTo((String) b[1]);
            });
            for (Object[] k : keyed) {
                letters.add((String) k[0]);
                @SuppressWarnings("unchecked") T entity = (T) k[2];
                items.add(entity);
            }
        }
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }

    /** The entities in the order shown. */
    public List<T> getItems() {
        return items;
    }

    /** Redraws the rows (the grouping is redone only by setDatas). */
    public void notifyDataSetChanged() {
        if (observer != null) observer.run();
    }

    /** The index letter of each of getItems(). */
    List<String> getLetters() {
        return letters;
    }

    /** Lower-case pinyin without spaces (Chinese through ICU's Han-Latin where the platform has it). */
    static String pinyin(String text) {
        if (text == null) return "";
        String latin = text;
        try {
            if (transliterator == null) {
                transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            latin = ((android.icu.text.Transliterator) transliterator).transliterate(text);
        } catch (Throwable noIcu) {
            // Below API 29: the text is kept as it is.
        }
        return latin.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }
}
