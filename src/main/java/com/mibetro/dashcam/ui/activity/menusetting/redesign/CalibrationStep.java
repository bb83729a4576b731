/*
 * Contract every calibration step fills: texts, button string resource id, position flags and
 * message handling.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.os.Message;

interface CalibrationStep {
    String getTitle();

    boolean isFinalStep();

    int getButtonText();

    boolean handleMessage(Message msg);

    boolean isFirstStep();

    String getDescription();

}
