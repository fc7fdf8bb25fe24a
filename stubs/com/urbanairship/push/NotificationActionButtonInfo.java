// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the button of a notification that was tapped.
package com.urbanairship.push;

public class NotificationActionButtonInfo {
}
