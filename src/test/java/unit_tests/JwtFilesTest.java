/*
 * Tests how StartApplicationStandalone reads its parameter file: either plain "key=value" lines
 * under a header comment naming a known application, or a JWT signed HS256 with the key in
 * "aws.application.jwtsecret". refusal writes the content through ParamFiles, runs the launcher on
 * it and requires exactly one ErrorStandalone window, whose text each test checks by prefix.
 */
package unit_tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import japplet.ErrorStandalone;
import japplet.StartApplicationStandalone;
import ui.composent.appletaws.AppletAWS;

/**
 * The two formats of the parameter file (a plain "key=value" file, or a signed JWT) and the files
 * the launcher refuses, each ending on its error window.
 */
public class JwtFilesTest {

	/** Claims of a signature session: a JWT holding them is refused below for its key or its date. */
	private static JwtBuilder signatureClaims() {
		Map<String, Object> claims = new HashMap<>();
		claims.put("applicationType", "SIGNATURE");
		claims.put("navigateur", "firefox");
		// No expiry and no signature yet: each test adds them to give one reason for refusal.
		return Jwts.builder().setClaims(claims);
	}

	private static String refusal(String fileContent) throws Exception {
		File file = ParamFiles.write(fileContent);
		new StartApplicationStandalone().readRunApplication(new String[] { file.getPath() });
		List<String> shown = ParamFiles.errorsShownBy(ErrorStandalone.class);
		// Exactly one window: a refusal that also raised another error, or none, fails here with
		// the list shown.
		assertEquals(shown.toString(), 1, shown.size());
		return shown.get(0);
	}

	@Test
	public void plainFileIsReadAsKeyValueLines() throws Exception {
		File file = ParamFiles.write("#PARAMETRES DE SIGNATURE\nSignMethod=CAdES\nurlImgPades=http://h/i?a=b\nsigOffsetX\n\n");
		Map<String, Object> params = new ParamFiles.App().fetchArgFileParameters(new String[] { file.getPath() });
		// The comment line and blank line are not counted; "sigOffsetX" without '=' maps to "",
		// and the URL keeps its own '=', so only the first '=' splits: 3 entries.
		assertEquals(3, params.size());
		assertEquals("CAdES", params.get("SignMethod"));
		assertEquals("http://h/i?a=b", params.get("urlImgPades"));
		assertEquals("", params.get("sigOffsetX"));
	}

	@Test
	public void plainFileNamingNoApplicationIsRefused() throws Exception {
		assertTrue(refusal("#PARAMETRES INCONNUS\nSignMethod=CAdES\n").startsWith("Fichier de paramètres incorrect"));
	}

	@Test
	public void jwtSignedWithAnotherKeyIsRefused() throws Exception {
		// The expiry is an hour ahead, so the foreign key is the only reason left for refusal.
		String token = signatureClaims().setExpiration(new Date(System.currentTimeMillis() + 3600_000))
				.signWith(SignatureAlgorithm.HS256, "une-autre-cle-que-celle-de-la-config".getBytes("UTF-8")).compact();
		assertTrue(refusal(token).startsWith("La signature du fichier de paramètres (lancement) est invalide"));
	}

	@Test
	public void jwtWithoutOrPastExpiryIsRefusedAsExpired() throws Exception {
		byte[] key = AppletAWS.getConfig("aws.application.jwtsecret").getBytes("UTF-8");
		// A token without an exp claim is expected to be refused with the same "expired" message
		// as one whose expiry has passed.
		String withoutExp = signatureClaims().signWith(SignatureAlgorithm.HS256, key).compact();
		assertTrue(refusal(withoutExp).startsWith("Le fichier de paramètres (lancement) est expiré"));
		String expired = signatureClaims().setExpiration(new Date(System.currentTimeMillis() - 60_000))
				.signWith(SignatureAlgorithm.HS256, key).compact();
		assertTrue(refusal(expired).startsWith("Le fichier de paramètres (lancement) est expiré"));
	}
}
