package com.mibetro.dashcam.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the camera's directory listing. amount is the number of entries in this page;
 * completed is true when the page came back shorter than asked, i.e. nothing follows.
 */
public class FileBrowserResult {
    private List<FileNode> fileList = new ArrayList<>();
    private int amount;
    private boolean completed;

    public List<FileNode> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileNode> fileList) {
        this.fileList = fileList;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
