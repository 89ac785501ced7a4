/*
 * Holds an authentication request: the applet AID, an operation type, the authentication data and
 * an int response package type.
 */
package com.renlelio.prepay.business.model.ctwallet;

public class AuthInfo {
    private String mstrOprAppletAID;
    private String mstrOPType;
    private String mstrAuthenticateData;
    /**
     * An int, so it reads 0 until set.
     */
    private int mResPackageType;

    /**
     * Accessor names drop the m prefix of the fields, so getstrOprAppletAID reads
     * mstrOprAppletAID; callers use these accessor names.
     */
    public String getstrOprAppletAID() {
        return mstrOprAppletAID;
    }

    public void setstrOprAppletAID(String mstrOprAppletAID) {
        this.mstrOprAppletAID = mstrOprAppletAID;
    }

    public String getstrOPType() {
        return mstrOPType;
    }

    public void setstrOPType(String mstrOPType) {
        this.mstrOPType = mstrOPType;
    }

    public String getstrAuthenticateData() {
        return mstrAuthenticateData;
    }

    public void setstrAuthenticateData(String mstrAuthenticateData) {
        this.mstrAuthenticateData = mstrAuthenticateData;
    }

    public int getResPackageType() {
        return mResPackageType;
    }

    public void setResPackageType(int m_ResPackageType) {
        this.mResPackageType = m_ResPackageType;
    }
}
