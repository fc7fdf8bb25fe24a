// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the built-in open-inbox action; without the SDK's UI it opens nothing itself.
package com.urbanairship.actions;

public class OpenRichPushInboxAction extends Action {
    @Override
    public ActionResult perform(ActionArguments arguments) {
        return ActionResult.newEmptyResult();
    }
}
