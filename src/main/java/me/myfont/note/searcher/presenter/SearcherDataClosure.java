/*
 * Holds the state captured by SearcherListPresenter.requestSearcherData and replays it as a call
 * to requestSearcherDataInternal when ThreadAspect runs the closure.
 */
package me.myfont.note.searcher.presenter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SearcherDataClosure extends AroundClosure {

    public SearcherDataClosure(Object[] state) {
        super(state);
    }

    // Calls the woven body with the arguments captured in the closure state.
    @Override public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 3 holds the boxed flag, which Conversions.booleanValue turns back into
        // isLoadingMore.
        SearcherListPresenter.requestSearcherDataInternal((SearcherListPresenter) state[0], (String) state[1], (String) state[2], Conversions.booleanValue(state[3]),
                (JoinPoint) state[4]);
        return null;
    }
}
