/*
 * A ConfigItem that also carries its list of models. models stays null until setModels is called.
 */
package com.torteren.velvivio.web.entity;

import java.util.List;

public class CarSeriesItem extends ConfigItem {
    List<CarModelItem> models;

    public List<CarModelItem> getModels() {
        return models;
    }

    public void setModels(List<CarModelItem> models) {
        this.models = models;
    }
}
