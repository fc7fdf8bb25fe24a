package com.pritelor.core;

/**
 * A long-lived service of the application. Modules hand them to the Product, which keeps one per
 * lookup class and calls {@link #initialize()} on each when the app starts.
 */
public interface AppComponent extends Component {
}
