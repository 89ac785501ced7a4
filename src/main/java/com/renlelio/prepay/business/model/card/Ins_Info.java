/*
 * One instruction entry: a request string, its atom task id and tag, and a result;
 * ReceiveTaskOutputVo holds a list of them.
 */
package com.renlelio.prepay.business.model.card;

public class Ins_Info {
    private String insReq;
    private String atomTaskId;
    private String atomtaskTag;

    public String getInsReq() {
        return insReq;
    }

    public void setInsReq(String insReq) {
        this.insReq = insReq;
    }

    public String getAtomTaskId() {
        return atomTaskId;
    }

    public void setAtomTaskId(String atomTaskId) {
        this.atomTaskId = atomTaskId;
    }

    public String getAtomtaskTag() {
        return atomtaskTag;
    }

    public void setAtomtaskTag(String atomtaskTag) {
        this.atomtaskTag = atomtaskTag;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Starts as the empty string rather than null like the other fields, so getResult returns null
     * only after setResult(null).
     */
    private String result = "";

}
