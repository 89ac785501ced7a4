/*
 * Holds data sent over the network for one applet: AID, operation type, the data to transmit, a
 * transmit flow string and an int response package type.
 */
package com.renlelio.prepay.business.model.ctwallet;

public class CNetDataInfo {
    private String mstrAID;
    private String mstrOPType;
    private String mstrTransmitData;
    private String mstrTransmitFlow;
    private int mResPackageType;

    public String getMstrAID() {
        return mstrAID;
    }

    public void setMstrAID(String m_strAID) {
        this.mstrAID = m_strAID;
    }

    public String getMstrOPType() {
        return mstrOPType;
    }

    public void setMstrOPType(String m_strOPType) {
        this.mstrOPType = m_strOPType;
    }

    public String getMstrTransmitData() {
        return mstrTransmitData;
    }

    public void setMstrTransmitData(String m_strTransmitData) {
        this.mstrTransmitData = m_strTransmitData;
    }

    public String getMstrTransmitFlow() {
        return mstrTransmitFlow;
    }

    public void setMstrTransmitFlow(String m_strTransmitFlow) {
        this.mstrTransmitFlow = m_strTransmitFlow;
    }

    /**
     * Unlike the other accessors this one is named getmResPackageType; the field is an int that
     * reads 0 until set.
     */
    public int getmResPackageType() {
        return mResPackageType;
    }

    public void setmResPackageType(int mResPackageType) {
        this.mResPackageType = mResPackageType;
    }
}
