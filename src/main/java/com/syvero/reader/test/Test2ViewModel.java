/*
 * Empty ViewModel that Test2Fragment obtains through ViewModelProviders; it holds no state.
 */
package com.syvero.reader.test;

import androidx.lifecycle.ViewModel;

public class Test2ViewModel extends ViewModel{
}
