package com.dalnovo.model;

import java.util.List;

/**
 * One row of a question's form (/Ticket/form): type 1 text, 2 multi-line, 3 images, 4 time; must "1" marks it required. inputStr and imgList hold the player's answer, index the row's request code for the image picker.
 */
public class TicketForm {
    private String id;
    private String type;
    private String label;
    private String remark;
    private String must;
    private String inputStr;
    private List<String> imgList;
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMust() {
        return must;
    }

    public void setMust(String must) {
        this.must = must;
    }

    public String getInputStr() {
        return inputStr;
    }

    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
