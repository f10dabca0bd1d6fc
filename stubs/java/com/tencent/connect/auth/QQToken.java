// Replacement of the QQ SDK's QQToken: the app's QQ identity (the stand-in needs no content).
package com.tencent.connect.auth;

public class QQToken
{
}
