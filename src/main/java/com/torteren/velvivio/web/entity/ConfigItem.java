/*
 * A base config entry with an integer id, a name and sort letters. It implements BaseSortModel so
 * lists of entries can be grouped by initial letter. toSortModel builds a SortModel from the
 * current id and name. Equality uses only the id.
 */
package com.torteren.velvivio.web.entity;

import com.torteren.velvivio.views.widget.sectionSelector.BaseSortModel;
import com.torteren.velvivio.views.widget.sectionSelector.CharacterParser;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;

public class ConfigItem implements BaseSortModel {
    protected int id;
    protected String name;
    protected String sortLetters;


    /**
     * Takes the first character of name, converts it with CharacterParser, keeps the first
     * character of the result and upper-cases it. The stored sortLetters field is not used here.
     * name must be non-null and non-empty, or substring throws.
     */
    public SortModel toSortModel(){
        SortModel model = new SortModel();
        model.setId(id);
        model.setName(name);
        model.setSortLetters(
                CharacterParser.getInstance().convert(name.substring(0,1)).substring(0,1).toUpperCase());
        return model;
    }

    /**
     * Only id is compared, so two items with the same id but different names are equal. hashCode
     * returns id to match, so such items collide as map or set keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigItem)) return false;

        ConfigItem that = (ConfigItem) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    @Override
    public String getNameForCompare() {
        return name;
    }

    @Override
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
