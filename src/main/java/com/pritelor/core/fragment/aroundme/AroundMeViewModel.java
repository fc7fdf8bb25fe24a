package com.pritelor.core.fragment.aroundme;

public class AroundMeViewModel {

    /** The kind of content to show **/
    enum State {
        /**
         * Venues is the default; Radar needs exactly one venue in range.
         */
        Venues,
        Radar
    }
    private final State state;

    public AroundMeViewModel(State state) {
        this(state, null);
    }

    /**
     * Gets state
     *
     * @return value of state
     */
    public State getState() {
        return state;
    }

    public AroundMeViewModel(State state, String sessionId) {
        this.state = state;
    }
}
