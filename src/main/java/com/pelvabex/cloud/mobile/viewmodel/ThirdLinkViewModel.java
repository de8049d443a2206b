/*
 * View model with no members of its own beyond BaseViewModel.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import com.pelvabex.cloud.mobile.base.BaseViewModel;

public class ThirdLinkViewModel extends BaseViewModel {
}
