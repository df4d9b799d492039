// Stand-in for the MOL payment SDK's result callback (com.mol.payment.PaymentListener).
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {

	void onBack(int status, Bundle data);
}
