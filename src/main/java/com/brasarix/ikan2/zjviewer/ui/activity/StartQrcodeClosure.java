/*
 * AroundClosure that PermissionsAspect proceeds through: run ignores its arguments and calls
 * startQrcodeAroundBody with the activity and join point stored at construction.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StartQrcodeClosure extends AroundClosure {
    public StartQrcodeClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AddDeviceModeActivity.startQrcodeAroundBody((AddDeviceModeActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
