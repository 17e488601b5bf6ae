/*
 * Robolectric tests of rules that need no screen flow. They check CPF validation on a
 * PaymentMethodActivity created with new and never started, and the copy of complement-type
 * settings into an OrderProduct. They also check how Constants.getServiceErrorMessage maps service
 * exceptions to user messages.
 */
package br.com.zalderen.idelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.zalderen.idelivery.entities.ComplementType;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.Product;
import br.com.zalderen.idelivery.internal.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void cpfNeedsElevenDigitsNotAllEqualWithBothCheckDigits() {
        PaymentMethodActivity payment = new PaymentMethodActivity();
        // By the usual mod-11 CPF rule, the digits 111444777 give weighted sums 162 and 204 (the
        // second sum includes the first check digit), hence check digits 3 and 5. The false cases
        // change the first check digit, change the second, use eleven equal digits, drop or add a
        // digit, or include dots.
        assertTrue(payment.isCPF("11144477735"));
        assertTrue(payment.isCPF("52998224725"));
        assertFalse(payment.isCPF("11144477745"));
        assertFalse(payment.isCPF("11144477734"));
        assertFalse(payment.isCPF("11111111111"));
        assertFalse(payment.isCPF("1114447773"));
        assertFalse(payment.isCPF("111444777350"));
        assertFalse(payment.isCPF("111.444.777"));
    }

    @Test
    public void anOrderLineKeepsItsComplementTypesSettings() {
        ComplementType type = new ComplementType();
        type.setComplementTypeId(10);
        type.setChecked(1);
        type.setCanMixComplementGroups(1);
        type.complementGroupTitle = "Adicionais";
        type.canMixGroups = true;
        type.chargeByHighestPrice = "1";
        Product product = new Product(1);
        product.getComplementTypes().add(type);
        // The copy must carry both the values set through setters and the public fields, each
        // checked below.
        ComplementType copy = new OrderProduct(product).getComplementTypes().get(0);
        assertEquals(10, copy.getComplementTypeId());
        assertEquals(1, copy.getChecked());
        assertEquals(1, copy.getCanMixComplementGroups());
        assertEquals("Adicionais", copy.complementGroupTitle);
        assertTrue(copy.canMixGroups);
        assertEquals("1", copy.chargeByHighestPrice);
    }

    @Test
    public void serviceErrorsGetTheirMessages() {
        Context context = RuntimeEnvironment.getApplication();
        String refused = context.getString(R.string.connection_refused_exception_msg);
        // An exception without a message gets the refused message, and "404", unknown host and
        // "timed out" each get their own. Three other texts also map to refused, while an
        // unmatched message such as "Broken pipe" comes back unchanged.
        assertEquals(refused, Constants.getServiceErrorMessage(new Exception(), context));
        assertEquals(context.getString(R.string.service_not_found_msg), Constants.getServiceErrorMessage(new Exception("404 Not Found"), context));
        assertEquals(context.getString(R.string.unknown_host_msg), Constants.getServiceErrorMessage(new Exception("java.net.UnknownHostException: x"), context));
        assertEquals(context.getString(R.string.timeout_exception_msg), Constants.getServiceErrorMessage(new Exception("Read timed out"), context));
        assertEquals(refused, Constants.getServiceErrorMessage(new Exception("Connection to http://127.0.0.1 refused"), context));
        assertEquals(refused, Constants.getServiceErrorMessage(new Exception("The target server failed to respond"), context));
        assertEquals(refused, Constants.getServiceErrorMessage(new Exception("recvfrom failed: ECONNRESET"), context));
        assertEquals("Broken pipe", Constants.getServiceErrorMessage(new Exception("Broken pipe"), context));
    }
}
