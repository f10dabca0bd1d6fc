// Replacement of the QQ SDK's UiError: a failed QQ request (the stand-in never fails).
package com.tencent.tauth;

public class UiError
{
}
