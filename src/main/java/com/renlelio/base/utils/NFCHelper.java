/*
 * Reports whether the device has an NFC adapter and whether it is enabled, and opens the system
 * wireless settings so the user can turn NFC on. Each check calls NfcAdapter.getDefaultAdapter
 * once. A caught SecurityException leaves the adapter null, so it is reported the same way as a
 * device without NFC.
 */
package com.renlelio.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

public class NFCHelper {

    @SuppressWarnings("unused")
    private static final String TAG = "NFCHelper";

    /**
     * State codes returned by checkNFC and checkNFCPhone; callers compare the returned int against
     * these values.
     */
    public static final int NFC_OPENED = 0;
    public static final int NFC_NO_DEVICE = 1;
    public static final int NFC_CLOSED = 2;


    /**
     * 检查NFC的状态
     */
    @SuppressLint("NewApi")
    public static int checkNFC(Context context) {
        int nfcState = NFC_OPENED;
        NfcAdapter mNfcAdapter = null;

        try {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        }catch (SecurityException se){
            LogHelper.e("TAG","SecurityException"+se.getMessage());
        }

        if (mNfcAdapter == null) {
            nfcState = NFC_NO_DEVICE;
        } else {
            // isEnabled is only called on an adapter that exists; an enabled adapter keeps the
            // initial NFC_OPENED.
            boolean nfcIsOpen = mNfcAdapter.isEnabled();
            if (!nfcIsOpen) {
                nfcState = NFC_CLOSED;
            }
        }

        return nfcState;
    }

    public static int checkNFCPhone(Context context) {
        int nfcState = NFC_NO_DEVICE;
        NfcAdapter mNfcAdapter = null;

        try {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        }catch (SecurityException se){
            LogHelper.e("TAG","SecurityException"+se.getMessage());
        }

        // Never returns NFC_OPENED: an existing adapter is reported as NFC_CLOSED whether it is
        // enabled or not, so this only tells presence from absence.
        if (mNfcAdapter == null) {
            nfcState = NFC_NO_DEVICE;
        } else {
            nfcState = NFC_CLOSED;
        }

        return nfcState;
    }

    public static boolean isNFCPhone(Context context) {
        boolean isNfc=false;
        NfcAdapter mNfcAdapter = null;

        try {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        }catch (SecurityException se){
            LogHelper.e("TAG","SecurityException"+se.getMessage());
        }

        if (mNfcAdapter != null) {
            isNfc=true;
        }

        return isNfc;
    }

    /**
     * Only opens the settings screen; the NFC state has to be checked again with checkNFC
     * afterwards.
     */
    public static void openNFC(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        context.startActivity(intent);
    }

}
