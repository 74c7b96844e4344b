/*
 * The customer service page fixed to landscape: CSerWebActivity as is, the orientation being set
 * for this class in the manifest (CUSTOMER_ORIENTATION_HORIZONTAL opens it).
 */
package com.branelin.sdk.customer;

public class HorizontalCSerWebActivity extends CSerWebActivity {
}
