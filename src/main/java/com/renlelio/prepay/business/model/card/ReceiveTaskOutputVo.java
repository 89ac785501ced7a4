/*
 * Reply to a task fetch: an end flag, the instruction package count and description, a list of
 * Ins_Info entries and a long index, on top of the shared output fields.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

import java.util.List;

/**
 * 指令插入对象！
 */
public class ReceiveTaskOutputVo extends BaseOutput {
    private int resultFlag; //是否结束标识
    /**
     * Kept as a string while resultFlag is an int, so numeric use needs parsing.
     */
    private String insSum; //指令包总数
    private String taskDesc;
    /**
     * Null until set, so readers check for null before iterating.
     */
    private List<Ins_Info> insList = null;
    private long index;

    public int getResultFlag() {
        return resultFlag;
    }

    public void setResultFlag(int resultFlag) {
        this.resultFlag = resultFlag;
    }

    public String getInsSum() {
        return insSum;
    }

    public void setInsSum(String insSum) {
        this.insSum = insSum;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public List<Ins_Info> getInsList() {
        return insList;
    }

    public void setInsList(List<Ins_Info> insList) {
        this.insList = insList;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }
}
