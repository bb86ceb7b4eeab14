/*
 * Empty ViewModel: it declares no fields or methods, so holds no state.
 */
package com.valrotor.photos.ui.notifications;

import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {
}
