/*
 * The customer service page fixed to portrait: CSerWebActivity as is, the orientation being set
 * for this class in the manifest (CUSTOMER_ORIENTATION_VERTICAL, the default, opens it).
 */
package com.branelin.sdk.customer;

public class VerticalCSerWebActivity extends CSerWebActivity {
}
