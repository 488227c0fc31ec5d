/*
 * Gives one client a handle on a DCCController and decides which of the controller's handlers may
 * drive it. The controller is held only through a weak reference. getController refuses to hand it
 * out once that reference is cleared, the controller is collected, or its status is DELETED, so
 * every read and write method then fails with ExInvalidControllerStatus. Reads go straight to the
 * controller's CSI. Writes of speed, functions and main-track configuration variables first need
 * this handler to have won control through requestControl, which makes each other handler holding
 * control give it up.
 */
package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.ErrorBox;
import com.d2002.misc.PersistentEventNotifier;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class DCCControllerHandler extends PersistentEventNotifier<IDCCHandlerListener> {

    /**
     * Set to null by delete(); after that every getController call throws and delete returns at
     * once.
     */
    private WeakReference<DCCController> controllerWR;
    /**
     * Only shown by toString and displayName. It is set once to the controller's handler count
     * plus one, so a controller that already has two handlers gives 3, and it is not renumbered
     * when other handlers are deleted.
     */
    private int index = 0;
    /**
     * True only between a successful requestControl and a releaseControl. It gates the write
     * methods and turns a controller-wide CONTROL status into OUTOFCONTROL for every other
     * handler.
     */
    private boolean hasControl = false;



    DCCControllerHandler(DCCController controller)  {
        this.controllerWR = new WeakReference<DCCController>(controller);
        this.index = controller.getHandlerCount() + 1;
    }

    public DCCController getController() throws ExInvalidControllerStatus {
        if (controllerWR == null) throw new ExInvalidControllerStatus();
        DCCController controller = controllerWR.get();
        if (controller == null) throw new ExInvalidControllerStatus();
        if(controller.getStatus().equals(EDCCControllerStatus.DELETED)) throw new ExInvalidControllerStatus();
        return controller;
    }


    public void delete() {
        if (controllerWR== null) return;
            try {
                // The CSI is told before the handler leaves the controller's list. A failure in
                // either step is shown through ErrorBox rather than thrown, and the reference is
                // cleared either way.
                getController().getCSI().notifyOnDCCHandlerAddedDeleted(this, false);
                getController().getHandlerList().remove(this);
            } catch (Exception e) {
                ErrorBox.display(e);
            }
        this.controllerWR = null;
    }

 /**
  * Status-change events carry this handler's own view from getStatus instead of the passed args,
  * so listeners of a handler without control see OUTOFCONTROL.
  */
 void  notifyControllerEvent(String eventName, Object ... args) {
     if (eventName.equals("onDCCControllerStatusChange"))
        super.notifyEvent(eventName,getStatus());
     else
         super.notifyEvent(eventName,args);
    }

    @Override
    public void addListener(IDCCHandlerListener listener) {
        super.addListener(listener);
    }

    @Override
    public void removeListener(IDCCHandlerListener listener) {
        super.removeListener(listener);
    }

    @Override
    public void removeAllListeners() {
        super.removeAllListeners();
    }

    /**
     * Any failure to reach the controller, including after delete, is reported as DELETED rather
     * than thrown.
     */
    public EDCCControllerStatus getStatus() {
        EDCCControllerStatus status;
        try {
            status = getController().getStatus();
            // the controller is under control, but not through this handler
            if(status.equals(EDCCControllerStatus.CONTROL) && !hasControl)
            {
                return EDCCControllerStatus.OUTOFCONTROL;
            }
            return status;
        } catch (Exception e) {
            return EDCCControllerStatus.DELETED;
        }
    }

    public void synchronize() throws ExInvalidControllerStatus, MessageException {
        getController().getCSI().loadDCCData(getController());
    }
    /**
     * When set, releaseControl refuses unless forced, so another handler's unforced requestControl
     * fails.
     */
    private boolean controlLock = false;
    public boolean isControlLock() {
        return controlLock;
    }

    public void setControlLock(boolean controlLock) {
        this.controlLock = controlLock;
    }

    private boolean releaseControl(boolean force) {
        if(controlLock && !force) return false;
        hasControl = false;
        notifyEvent("onDCCControllerStatusChange",getStatus());
        return true;
    }

    /**
     * Asks the controller first, then walks its handler list and releases each other handler that
     * reports CONTROL. The first handler whose lock blocks an unforced release makes this call
     * return false without taking control, and handlers already released earlier in that loop stay
     * released.
     */
    public boolean requestControl(boolean force) throws ExInvalidControllerStatus, MessageException {
        if(!getController().requestControl(force))return false;

        // Every other handler holding control has to release it first
        for (DCCControllerHandler handler : getController().getHandlerList()) {
            if (handler.getStatus().equals(EDCCControllerStatus.CONTROL) && !handler.equals(this)) {
                if (!handler.releaseControl(force))
                    return false;
            }
        }
        hasControl = true;
        notifyEvent("onDCCControllerStatusChange",getStatus());
        return true;
    }

    public DCCSpeedAndDirection getSpeedAndDirection() throws ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException {
        return getController().getCSI().getDCCSpeedAndDirection(getController());
    }

    public void setSpeedAndDirection(DCCSpeedAndDirection speedAndDirection) throws ExInvalidControllerHandlerStatus, ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException {
        // Without control, ExInvalidControllerHandlerStatus is thrown before the CSI is called.
        if (!hasControl)throw new ExInvalidControllerHandlerStatus();
        getController().getCSI().setDCCSpeedAndDirection(getController(), speedAndDirection);
    }

    public int getFunctions() throws ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException {
        return getController().getCSI().getDCCFunctionState(getController());
    }

    public void setFunctions(int functions,int mask) throws ExInvalidControllerHandlerStatus, ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException {
        if (!hasControl)throw new ExInvalidControllerHandlerStatus();
        getController().getCSI().setDCCFunctionState(getController(), functions,mask);
    }

    public int getConfigurationVariable(int CV, int mask) throws ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException {
        // Main-track read: passes the controller together with a null service mode.
        return getController().getCSI().getDCCConfigurationVariable(getController(),null, CV, mask);
    }

    public int getConfigurationVariable(EDCCServiceMode mode, int CV, int mask) throws ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException {
        // Service-mode read: passes only the mode, with a null controller, and needs no control.
        return getController().getCSI().getDCCConfigurationVariable(null,mode, CV, mask);
    }

    public void setConfigurationVariable(int CV, int value, int mask) throws ExInvalidControllerHandlerStatus, ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException {
        if (!hasControl) throw new ExInvalidControllerHandlerStatus();
        getController().getCSI().setDCCConfigurationVariable(getController(),null, CV, value, mask);
    }

    public void setConfigurationVariable(EDCCServiceMode mode, int CV, int value, int mask) throws ExInvalidControllerHandlerStatus, ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException {
        // Passes a null controller with the mode; unlike the main-track overload, this one does
        // not check hasControl.
        getController().getCSI().setDCCConfigurationVariable(null,mode, CV, value, mask);
    }


    public String toString() {
        // After delete() the controller shows as null, as it does once collected.
        return String.format("%s[%d]",controllerWR == null ? null : controllerWR.get(),index);
    }

    public String displayName() {
        // After delete() or once the controller is collected, the name shows as null.
        DCCController controller = controllerWR == null ? null : controllerWR.get();
        return String.format("%s[%d]",controller == null ? null : controller.displayName(),index);
    }

}
