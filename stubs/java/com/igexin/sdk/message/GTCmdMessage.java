// Stand-in for the Getui push SDK's GTCmdMessage (not served): a command result, a type the intent
// service names; the stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
