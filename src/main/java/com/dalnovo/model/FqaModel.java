package com.dalnovo.model;

import com.dalnovo.inf.Lighthouse;

import java.util.ArrayList;

/**
 * FAQ suggestions for a typed question (FQA); they can be tapped while lit.
 */
public class FqaModel extends MessageModel implements Lighthouse {
    private ArrayList<StatuModel.Fqa> list = new ArrayList<>();
    private boolean light;

    public ArrayList<StatuModel.Fqa> getList() {
        return list;
    }

    public void setList(ArrayList<StatuModel.Fqa> list) {
        this.list = list;
    }

    public boolean hasLight() {
        return light;
    }

    @Override
    public void setLight(boolean light) {
        this.light = light;
    }
}
