/*
 * Empty ViewModel: it declares no fields or methods, so holds no state.
 */
package com.valrotor.photos;

import androidx.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {
}
