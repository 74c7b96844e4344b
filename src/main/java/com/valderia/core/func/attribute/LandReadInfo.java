/*
 * Result of reading the install's landing-page data, handed to SEAttributeSDK's
 * landReadInfoBranelinSDKCallback; its arrival is what starts the attribute step.
 */
package com.valderia.core.func.attribute;

import com.IPublic;

public class LandReadInfo implements IPublic {
}
