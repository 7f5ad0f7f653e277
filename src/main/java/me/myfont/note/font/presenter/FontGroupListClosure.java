/*
 * Holds the presenter and join point for one group-list request, and run passes them to
 * doRequestGroupList when the aspect executes it.
 */
package me.myfont.note.font.presenter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FontGroupListClosure extends AroundClosure {

    public FontGroupListClosure(Object[] to_clone) {
        super(to_clone);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        FontGroupListPresenter.doRequestGroupList((FontGroupListPresenter) state[0], (JoinPoint) state[1]);
        return null;
    }
}
