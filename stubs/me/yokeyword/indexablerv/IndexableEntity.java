// Stand-in for IndexableRecyclerView's entity interface (me.yokeyword.indexablerv, not served here).
// IndexableAdapter groups entities by the first letter of getFieldIndexBy()'s pinyin and hands that
// pinyin back through setFieldPinyinIndexBy.
package me.yokeyword.indexablerv;

public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
