import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsThroughLogosToMenu() {
		GameCanvas c = Phone.start();
		Phone.waitFor("loading", () -> c.runStatus == 0);
		assertNotNull(c.introImage0);
	}
}
