/*
 * Declares a separate capture activity that inherits all of the barcode scanner's scanning
 * behaviour unchanged.
 */
package com.garvavio.fetswalletmobile;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
