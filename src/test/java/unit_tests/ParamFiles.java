package unit_tests;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mellemex.Erreur;
import mellemex.outil.GestionAppletParams;
import ui.composent.appletaws.AppletAWS;

/** Helpers shared by the suite: parameter files, and the program's frames as the tests see them. */
class ParamFiles {

	/** An application frame of the program, reduced to what the suite reads: its error list. */
	static class App extends AppletAWS {
		private static final long serialVersionUID = 1L;

		App() {
			params = GestionAppletParams.getInstance();
		}

		List<Erreur> erreurs() {
			return erreurs;
		}
	}

	static File write(String content) throws Exception {
		File f = File.createTempFile("params", ".aws");
		f.deleteOnExit();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Messages of the errors held by the frames of the given class; the frames are then closed. */
	static List<String> errorsShownBy(Class<?> frameClass) throws Exception {
		Field field = AppletAWS.class.getDeclaredField("erreurs");
		field.setAccessible(true);
		List<String> messages = new ArrayList<>();
		for (Frame frame : Frame.getFrames()) {
			if (frameClass.isInstance(frame) && frame.isDisplayable()) {
				for (Object erreur : (List<?>) field.get(frame))
					messages.add(((Erreur) erreur).getMessage());
				frame.dispose();
			}
		}
		return messages;
	}
}
