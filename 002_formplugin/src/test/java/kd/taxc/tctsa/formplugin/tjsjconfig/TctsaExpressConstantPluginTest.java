/*
 * Checks the constant dialog of the formula editor. Input that is not a number is refused and the
 * dialog stays open. A valid number closes the dialog and is appended to the editor's formula.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Runner;

class TctsaExpressConstantPluginTest {

    @Test
    void insertsANumberIntoTheEditorsFormula() throws Exception {
        Runner runner = Runner.start();
        runner.step("open tctsa_tjsjb_datas_config");
        FormView editor = runner.current();
        runner.step("click plus");
        runner.step("click constant");
        runner.step("goto tctsa_express_constant");
        FormView dialog = runner.current();

        runner.step("set constant 1.2.3");
        List<String> out = runner.step("click save");
        assertTrue(out.contains("[tctsa_express_constant] tip: 请输入数字"), out.toString());
        assertFalse(dialog.isClosed());

        runner.step("set constant -12.5");
        runner.step("click save");
        assertTrue(dialog.isClosed());
        // The plus click put "+" into the formula, and the constant is appended exactly as typed,
        // giving "+-12.5".
        assertEquals("+-12.5", editor.getModel().getValue("largetextfield"));
    }
}
