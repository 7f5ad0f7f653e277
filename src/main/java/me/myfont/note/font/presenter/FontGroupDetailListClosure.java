/*
 * Carries the arguments of one detail-list request so the aspect can run it later. run unpacks
 * state in the order presenter, group id, boxed count, boxed flag and join point, then calls
 * doRequestGroupDetailList.
 */
package me.myfont.note.font.presenter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FontGroupDetailListClosure extends AroundClosure {

    public FontGroupDetailListClosure(Object[] to_clone) {
        super(to_clone);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        FontGroupDetailListPresenter.doRequestGroupDetailList((FontGroupDetailListPresenter) state[0], (String) state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
