/*
 * Three integer command constants, numbered one to three.
 */
package com.cmcc.wallet.nfc.api.core.service;

public interface CommandCodes {
    
    public static final int COMMAND_ONE = 1;

    public static final int COMMAND_TWO = 2;

    public static final int COMMAND_THREE = 3;

}
