/*
 * Turns a piece of UI text into a Minecraft chat component in which every phrase from a fixed
 * table is replaced by a translatable component, while any text between those phrases stays
 * literal. component is the public entry point. It first checks a bounded, access-ordered cache
 * keyed by the whole input string. On a miss it calls split from table index 0, which finds a
 * table phrase in the text, emits its translation key and recurses on the text before and after
 * that phrase. The cache is the only mutable shared state and is touched only inside the
 * class-locked component method; split reads nothing but the table.
 */
package de.dallelia.clublights;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Replaces known UI texts with translatable components; results are kept in a small LRU cache. */
public final class ClubText {
    /** Pairs of source text and translation key, longer texts first so they match before their parts. */
    private static final String[][] ENTRIES = {{"1. Geraete waehlen. 2. Werte einstellen. 3. ANWENDEN oder CUE ANHAENGEN.\nF8: Zoom; Bild auf/ab: Ausschnitt; Shift: horizontal; Pos1: Anfang.\nTab / Enter: Tastenbedienung. STORE braucht kein vorheriges APPLY.", "clublights.extra.22"},{"ClubLights: /club create <name>, /club list, /club set <netz> <kanal> <wert>, /club demo <netz>, /club stop <netz>, /club blackout <netz>. Rechtsklick auf Moving Head: Bedienung.", "clublights.extra.23"},
            {"LOCAL IMPORT  /  Dateiname anklicken zum Wechseln", "clublights.extra.5"},{"LIBRARY  /  Titel oder Ordner suchen ...", "clublights.extra.4"},{"PATCH / automatisch adressieren", "clublights.extra.2"},
            {" (use cable tool to reconnect)", "clublights.extra.8"},{"STOP / manuelle Steuerung", "clublights.extra.0"},{"Nein / Analyse stoppen", "clublights.extra.3"},
            {"Invalid battery side.", "clublights.extra.21"},{"Lighting desk only.", "clublights.extra.20"},{"START / anwenden", "clublights.extra.1"},
            {"Strobe an / aus", "clublights.extra.6"},{"Export failed: ", "clublights.extra.10"},
            {"DMX MISSING", "clublights.extra.9"},{" / max ", "clublights.extra.19"},
            {"1 Rohling in die Plattenpresse legen, importiertes Lied auswaehlen und pressen. 20 Sekunden, insgesamt 20.000 FE. Wiedergabe am ClubLights-Musikpult.", "clublights.text.422"},
            {"Nur in der Rohlingmaschine: 1 Kohle oder Holzkohle + 1 Schleimball. 10 Sekunden, insgesamt 6.000 FE. Kein Werkbankrezept.", "clublights.text.421"},{"DMX: eine Lampe, einen Laser oder eine Nebelmaschine rechtsklicken. Fuer Boden den Tanzflaechenmodus verwenden.", "clublights.text.49"},
            {"F8: Zoom 100/125/150%. Bild auf/ab: Ausschnitt; Shift: horizontal. Tab/Enter: Bedienung.", "clublights.text.126"},{"Die Auswahl muss mit genau diesem einen eingeschalteten Lichtpult verbunden sein.", "clublights.text.357"},
            {"DMX: Rechtsklick auf das einzelne Geraet. Modus wechseln: Ducken + Rechtsklick.", "clublights.text.372"},{"Geraet mit genau einem eingeschalteten Lichtpult per DMX-Kabel verbinden.", "clublights.text.358"},
            {"Szene existiert bereits. Erst loeschen oder einen neuen Namen verwenden.", "clublights.text.400"},{"Pult wurde bereits geaendert. Werte neu laden und erneut anwenden.", "clublights.text.409"},
            {"Tanzflaeche muss im Umkreis von 128 Bloecken um das Pult liegen.", "clublights.text.44"},{"An jeder Position muss ein geladener Tanzflaechenblock stehen: ", "clublights.text.350"},
            {"Dieses Fach ist belegt. Geduckt rechtsklicken zum Herausnehmen.", "clublights.text.376"},{"Import abgebrochen. Bereits importierte Titel bleiben erhalten.", "clublights.text.417"},
            {"Check power source, battery side mode and cable face isolation.", "clublights.text.455"},{"XLR-Kanal in diesem Kabelkreis durch anderes Musikpult belegt.", "clublights.text.86"},
            {"DMX: requires exactly one powered lighting desk on the cable.", "clublights.text.456"},{"Zuerst Boden bauen, zwei Ecken eintragen und PATCH druecken.", "clublights.text.287"},
            {"Map: .=free +=partly used #=used !=overlap; 8 channels/cell", "clublights.text.457"},{"Zuerst Position 1 und Position 2 mit Linksklick markieren.", "clublights.text.365"},
            {"MP3-Start abgebrochen: Download nicht rechtzeitig fertig.", "clublights.text.242"},{"Geraete waehlen, Attribute einstellen, APPLY oder STORE.", "clublights.text.264"},
            {"Auswahl und ungesendete Werte geloescht; Ausgabe bleibt.", "clublights.text.278"},{" / zum Patchen Rechtsklick auf das angeschlossene Pult.", "clublights.text.48"},
            {"Server-Bibliothek wird noch geladen; bitte kurz warten.", "clublights.text.115"},{"Zum Patchen das angeschlossene Lichtpult rechtsklicken.", "clublights.text.364"},
            {"Strom + Daten anschliessen; Boden am Lichtpult patchen", "clublights.text.175"},{"Manuelle Werte angewendet; Musiksteuerung uebernommen.", "clublights.text.277"},
            {"Schritte speichern das am Pult eingestellte Netzwerk.", "clublights.text.24"},{"28 DMX-Kanaele: Dimmer, Strobo, Effekt, Tempo, 8x RGB", "clublights.text.345"},
            {"Tanzflaeche / zwei Ecken links, dann Lichtpult rechts", "clublights.text.371"},{"ClubLights verwendet ausschliesslich Kabel und Strom.", "clublights.text.373"},
            {" ist bereits belegt. Anderen Gruppennamen verwenden.", "clublights.text.29"},{"Uebergang 0..600 s; Halt 0.05..600 s; Schritt 1..64.", "clublights.text.93"},
            {"Rechteck bis 64x64; reserviert eigene DMX-Netzwerke.", "clublights.text.286"},{"Szenenname: a-z, 0-9, _ oder -, maximal 24 Zeichen.", "clublights.text.25"},
            {"Zuerst Shift-Rechtsklick: DMX-Netzwerk einstellen.", "clublights.text.20"},{"Universenbereich: 1..32768, Ende mindestens Start.", "clublights.text.392"},
            {"Zuerst eine Schallplatte in dieses Deck einsetzen.", "clublights.text.413"},{"Zum Start des Imports an der Plattenpresse stehen.", "clublights.text.419"},
            {"Tempo 1..100, Dimmer/Nebel 0..100, Strobo 0..255.", "clublights.text.91"},{"Bars waehlen, Segment waehlen und APPLY druecken.", "clublights.text.343"},
            {"Auswahl befindet sich in einer anderen Dimension.", "clublights.text.352"},{"Netzwerkname: 1..24 Zeichen, a-z, 0-9, _ oder -.", "clublights.text.27"},
            {"Nicht genug freie DMX-Netzwerke (maximal 32768).", "clublights.text.356"},{"Fade 0..600 s; Hold 0.05..600 s (Dezimalpunkt).", "clublights.text.92"},
            {"Gruppenname und sechs Blockkoordinaten pruefen.", "clublights.text.289"},{"In diesem Deck liegt bereits eine Schallplatte.", "clublights.text.378"},
            {"Gruppenname: 1..20 Zeichen a-z, 0-9, _ oder -.", "clublights.text.28"},{"MP3-Pruefsumme oder Dateigroesse stimmt nicht.", "clublights.text.112"},
            {"Zuerst Universum laden und Geraete auswaehlen.", "clublights.text.269"},{" Tanzflaechenbloecke am Lichtpult adressiert.", "clublights.text.47"},
            {"Im Musikpult liegt bereits eine Schallplatte.", "clublights.text.377"},{"Universum hat sich geaendert. Pult neu laden.", "clublights.text.410"},
            {"Ein Datenkabel transportiert alle Universen.", "clublights.text.186"},{"Analyse abgebrochen; erneut starten moeglich", "clublights.text.227"},
            {"Beide Ecken muessen auf gleicher Hoehe sein.", "clublights.text.351"},{"Tanzflaechen duerfen sich nicht ueberlappen.", "clublights.text.353"},
            {"Show vor STORE stoppen oder APPLY verwenden.", "clublights.text.407"},{"Audioleitung verbindet Musikpult und Boxen.", "clublights.text.243"},
            {"Zuerst Geraete im Fixture Sheet auswaehlen.", "clublights.text.268"},{"Gesendet. Erfolg oder Fehler steht im Chat.", "clublights.text.274"},
            {"Taster mit genau einem Lichtpult verbinden.", "clublights.text.362"},{"Netzwerk zuerst mit /club create erstellen.", "clublights.text.398"},
            {"MP3-Import auf Servern nur fuer Operatoren.", "clublights.text.420"},{"Import fertig; Songshow wird vorbereitet: ", "clublights.text.121"},
            {"Maschine arbeitet oder Ausgabe ist belegt.", "clublights.text.381"},{"Showname a-z/0-9/_/-, maximal 24 Zeichen.", "clublights.text.26"},
            {" lokale MP3 gefunden (inkl. Unterordner).", "clublights.text.117"},{" mit den aktuellen Werten ueberschreiben?", "clublights.text.279"},
            {"Keine freien Universen fuer Tanzflaeche.", "clublights.text.355"},{"Datenleitung A..C / Universum 1..32768.", "clublights.text.55"},
            {"Bibliotheksseiten nicht in Reihenfolge.", "clublights.text.94"},{"Batterie laedt und versorgt automatisch", "clublights.text.174"},
            {"Anfrage gesendet; Rueckmeldung im Chat.", "clublights.text.276"},{"Keine vorhandenen Universen im Bereich.", "clublights.text.411"},
            {"ClubLights network / loaded chunks only", "clublights.text.454"},{"Attribut ausserhalb des Wertebereichs.", "clublights.text.62"},
            {"Importdatei waehrend Upload geaendert.", "clublights.text.98"},{"Alle MP3 inkl. Unterordner eingereiht.", "clublights.text.116"},
            {"Gesendet - Serverrueckmeldung im Chat.", "clublights.text.275"},{"Nur Sonderkacheln erzeugen Bodennebel.", "clublights.text.288"},
            {"Nur LED-Bars auswaehlen, z.B. b1,b29.", "clublights.text.17"},{" ist nicht mit diesem Pult verbunden.", "clublights.text.30"},
            {"Kein geladener Tanzflaechenblock bei ", "clublights.text.46"},{"XLR 1..512, Intensitaet/Tempo 1..100.", "clublights.text.87"},
            {"Cue waehlen; Rand der Liste erreicht.", "clublights.text.271"},{"Hier steht kein ClubLights Lichtpult.", "clublights.text.375"},
            {". Erneut pruefen oder ueberspringen?", "clublights.text.120"},{"Zum UPDATE erst eine Cue auswaehlen.", "clublights.text.125"},
            {"Derselbe XLR-Kanal wie am Musikpult.", "clublights.text.244"},{"Zuerst eine Sequence mit Cues laden.", "clublights.text.270"},
            {"DMX-Geraete / Rechtsklick auf Geraet", "clublights.text.370"},{"DMX-Adresse ausserhalb des Bereichs.", "clublights.text.388"},
            {"Uebergang laeuft noch. Kurz warten.", "clublights.text.222"},{"Analyse abgebrochen; erneut starten", "clublights.text.226"},
            {"Universum 1..32768; Adresse 1..512.", "clublights.text.391"},{"Show vor dem Programmieren stoppen.", "clublights.text.406"},
            {"Demo vor dem Programmieren stoppen.", "clublights.text.408"},{"Tanzflaeche liegt nicht beim Pult.", "clublights.text.43"},
            {"MP3 nicht in der Serverbibliothek.", "clublights.text.108"},{"Keine MP3 im Musikordner gefunden.", "clublights.text.213"},
            {"Warte auf Downloads / Songshow ...", "clublights.text.234"},{"Synchroner Start in 2 Sekunden ...", "clublights.text.235"},
            {"Danach als Show-Schritt speichern.", "clublights.text.281"},{"Hier steht kein ClubLights Geraet.", "clublights.text.374"},
            {"Material im Inventarslot einlegen.", "clublights.text.382"},{"Taste auf dem Effektpanel waehlen.", "clublights.text.412"},
            {"Netzwerk / Einstellungen pruefen.", "clublights.text.21"},{"Schrittnummer 1..64 erforderlich.", "clublights.text.33"},
            {"Genau 10 Kanalwerte erforderlich.", "clublights.text.60"},{"Keine gepatchten Geraete geladen.", "clublights.text.82"},
            {" / Einstellung im Musik-Interface", "clublights.text.89"},{"Taster mit Kabelwerkzeug patchen.", "clublights.text.363"},
            {"Maximal 128 Geraete pro Auswahl.", "clublights.text.35"},{"Adresse 1..512, Ausstoss 0..255.", "clublights.text.54"},
            {"Doppelte Datei: oben bestaetigen", "clublights.text.119"},{"Keine passenden Lieder gefunden.", "clublights.text.211"},
            {"Songanalyse / Showplanung laeuft", "clublights.text.231"},{"Dann als Show-Schritt speichern.", "clublights.text.280"},
            {"Nur Effektknopf oder Bedienfeld.", "clublights.text.385"},{"Cue fehlt oder 64 Cues erreicht.", "clublights.text.405"},
            {"Zuerst Netzwerk mit LOAD laden.", "clublights.text.19"},{"Maximal 128 Geraete auswaehlen.", "clublights.text.34"},
            {"Maximal 32 Szenen pro Netzwerk.", "clublights.text.37"},{"Maximal 32768 aktive Universen.", "clublights.text.38"},
            {"Maximal 64 aktive Audio-Spuren.", "clublights.text.40"},{"Download-Reihenfolge ungueltig.", "clublights.text.100"},
            {"MP3 enthaelt keine Audioframes.", "clublights.text.103"},{"MP3-Bibliotheksindex ungueltig.", "clublights.text.109"},
            {"MP3-Decodierung fehlgeschlagen.", "clublights.text.110"},{"1 Kohle + 1 Schleim = 1 Rohling", "clublights.text.144"},
            {"Gesendet. Rueckmeldung im Chat.", "clublights.text.273"},{"Alle acht Segmente ausgewaehlt.", "clublights.text.342"},
            {"Kohle und Schleimball einlegen.", "clublights.text.380"},{"Ausgabe im Inventarslot nehmen.", "clublights.text.383"},
            {"Redstone warning: buffer <= 20%", "clublights.text.442"},{"Schrittnummer existiert nicht.", "clublights.text.32"},
            {"Startadresse muss 1..503 sein.", "clublights.text.52"},{"Ungueltige vorhandene Adresse.", "clublights.text.71"},
            {"Ungueltige Tanzflaechenaktion.", "clublights.text.72"},{"Doppelte Datei uebersprungen: ", "clublights.text.118"},
            {"Start / Ende 1..32768 pruefen.", "clublights.text.193"},{"Universum und Adresse pruefen.", "clublights.text.196"},
            {"Musik: XLR-Kanal am Musikpult", "clublights.text.90"},{"Upload-Reihenfolge ungueltig.", "clublights.text.101"},
            {"Lied im Pressen-Menue waehlen", "clublights.text.150"},{"Noch keine Lieder importiert.", "clublights.text.212"},
            {"Keine MP3s in der Bibliothek.", "clublights.text.214"},{"DMX-Netzwerk existiert nicht.", "clublights.text.393"},
            {"Show hat noch keine Schritte.", "clublights.text.403"},{"Tanzflaeche nicht vorhanden.", "clublights.text.45"},
            {"Ungueltige Bibliotheksseite.", "clublights.text.80"},{"Keine abspielbare MP3-Datei.", "clublights.text.107"},
            {"Musikanalyse fehlgeschlagen.", "clublights.text.114"},{"Keine eindeutige Datenquelle", "clublights.text.185"},
            {"Titel oder Ordner suchen ...", "clublights.text.199"},{"Analyse / Showplanung laeuft", "clublights.text.223"},
            {"Analyse-Abbruch angefordert.", "clublights.text.225"},{"RGB-Segmente (1..8 oder ALL)", "clublights.text.344"},
            {"10 Kanalwerte erforderlich.", "clublights.text.59"},{"XLR-Kanal muss 1..512 sein.", "clublights.text.85"},
            {"Danach in die Presse legen.", "clublights.text.124"},{"Gewaehlte Leitung entfernen", "clublights.text.178"},
            {"Zuerst eine Cue auswaehlen.", "clublights.text.267"},{"Netzwerk existiert bereits.", "clublights.text.394"},
            {"Maximal acht Tanzflaechen.", "clublights.text.42"},{"Kanal 1..512, Wert 0..255.", "clublights.text.53"},
            {"Unbekanntes Laserattribut.", "clublights.text.64"},{"Analyse maximal 6 Stunden.", "clublights.text.105"},
            {"Fertig / Ausgabe entnehmen", "clublights.text.161"},{"Universenbereich speichern", "clublights.text.191"},
            {"Songanalyse fehlgeschlagen", "clublights.text.232"},{"Netzwerk existiert nicht: ", "clublights.text.396"},
            {"Netzwerk zuerst erstellen.", "clublights.text.397"},{"Bibliothek voll (100 GiB).", "clublights.text.415"},
            {"Ein Import laeuft bereits.", "clublights.text.418"},{"Overlapping DMX channels: ", "clublights.text.452"},
            {"Diese Leitung fehlt hier.", "clublights.text.50"},{"Ungueltiger Show-Schritt.", "clublights.text.66"},
            {"Geraeteauswahl ungueltig.", "clublights.text.81"},{"Datei unerwartet zu Ende.", "clublights.text.95"},
            {"Songshow wird vorbereitet", "clublights.text.229"},{"Links Geraete auswaehlen.", "clublights.text.265"},
            {" Kanalwerte erforderlich.", "clublights.text.349"},{"Nur an der Plattenpresse.", "clublights.text.384"},
            {"Netzwerk existiert nicht.", "clublights.text.395"},{"Schritt existiert nicht.", "clublights.text.31"},
            {"Ungueltiger Laserstrahl.", "clublights.text.68"},{"Ungueltiger Kanalbedarf.", "clublights.text.69"},
            {"Kapazitaet: 1.000.000 FE", "clublights.text.167"},{"Lichtpult braucht Strom.", "clublights.text.359"},
            {"Musikpult braucht Strom.", "clublights.text.360"},{"Patchen fehlgeschlagen: ", "clublights.text.366"},
            {"Sequence-Namen pruefen.", "clublights.text.23"},{"Ungueltige Tanzflaeche.", "clublights.text.73"},
            {"XLR-Musikkanal (1..512)", "clublights.text.88"},{"Dateiangebot ungueltig.", "clublights.text.96"},
            {"Download fehlgeschlagen", "clublights.text.99"},{"Plattentitel (optional)", "clublights.text.133"},
            {"1 Kohle + 1 Schleimball", "clublights.text.145"},{"20 Sekunden / 20.000 FE", "clublights.text.148"},
            {"Musikmodus: MP3 starten", "clublights.text.217"},{"Wiedergabe angefordert.", "clublights.text.220"},
            {"Import fehlgeschlagen: ", "clublights.text.239"},{"Show mit Demo ersetzen?", "clublights.text.253"},
            {"Bewegungstempo (1..100)", "clublights.text.304"},{"Keine freien Universen.", "clublights.text.354"},
            {"Show existiert bereits.", "clublights.text.401"},{"Zuerst Netzwerk laden.", "clublights.text.18"},
            {"Maximal 64x64 Bloecke.", "clublights.text.41"},{"10 Werte erforderlich.", "clublights.text.61"},
            {"Ungueltige Showaktion.", "clublights.text.76"},{"Ungueltige Pultaktion.", "clublights.text.77"},
            {"Zu viele Pultaktionen.", "clublights.text.83"},{"MP3 maximal 6 Stunden.", "clublights.text.104"},
            {"MP3-Pruefsumme falsch.", "clublights.text.111"},{"10 Sekunden / 6.000 FE", "clublights.text.147"},
            {"Versorgung: kein Strom", "clublights.text.166"},{"Zuerst Cue auswaehlen.", "clublights.text.266"},
            {"DMX-Adresse ungueltig.", "clublights.text.389"},{"Szene existiert nicht.", "clublights.text.399"},
            {"Isolated cable faces: ", "clublights.text.453"},{"Gruppennamen pruefen.", "clublights.text.22"},
            {"Faecherbreite 0..255.", "clublights.text.56"},{"Unbekanntes Attribut.", "clublights.text.63"},
            {"Ungueltiges Attribut.", "clublights.text.65"},{"Ungueltiger Showname.", "clublights.text.67"},
            {"Ungueltiger Bodentyp.", "clublights.text.70"},{"Ungueltige MP3-Datei.", "clublights.text.79"},
            {"Zurueck zum Lichtpult", "clublights.text.128"},{"Pausiert / kein Strom", "clublights.text.162"},
            {"Noch nicht analysiert", "clublights.text.210"},{"Taster braucht Strom.", "clublights.text.361"},
            {"Patchen erfolgreich: ", "clublights.text.367"},{"Show existiert nicht.", "clublights.text.402"},
            {"Maximal 64 Schritte.", "clublights.text.39"},{"DMX-Adresse muss 1..", "clublights.text.51"},
            {"Ungueltige Musik-ID.", "clublights.text.78"},{"Analyse abgebrochen.", "clublights.text.224"},
            {"Songshow gespeichert", "clublights.text.230"},{"Ganze Show loeschen?", "clublights.text.252"},
            {"Speichern / Anwenden", "clublights.text.262"},{"Bodeneffekt pruefen.", "clublights.text.290"},
            {"Intensitaet (1..100)", "clublights.text.303"},{"Farbpalette wechseln", "clublights.text.339"},
            {"Adressierungs-Tool: ", "clublights.text.368"},{"Cue existiert nicht.", "clublights.text.404"},
            {"Fog particle limit: ", "clublights.text.429"},{"Strahlanzahl 1..32.", "clublights.text.57"},
            {"Ungueltige Song-ID.", "clublights.text.75"},{"Musik-ID ungueltig.", "clublights.text.113"},
            {"Show-Programmierung", "clublights.text.154"},{"Musikmodus an / aus", "clublights.text.215"},
            {"Bereits vorhanden: ", "clublights.text.238"},{"Demo-Show erstellen", "clublights.text.257"},
            {"Universum 1..32768.", "clublights.text.390"},{"DMX (Altleitung B)", "clublights.text.9"},
            {"DMX (Altleitung C)", "clublights.text.10"},{"Maximal 128 Shows.", "clublights.text.36"},
            {"Dateiname zu lang.", "clublights.text.97"},{"Keine Audioframes.", "clublights.text.106"},
            {"Schallplattenmodus", "clublights.text.132"},{"Rohling herstellen", "clublights.text.138"},
            {"= 1 Plattenrohling", "clublights.text.146"},{"Dauer: 10 Sekunden", "clublights.text.149"},
            {"Kein Titel geladen", "clublights.text.206"},{"Keine MP3 gefunden", "clublights.text.209"},
            {"Wartet auf Analyse", "clublights.text.233"},{"Schritt entfernen?", "clublights.text.249"},
            {"Ungueltige Eingabe", "clublights.text.387"},{" / without power: ", "clublights.text.446"},
            {"ZEITEN UEBERNEHMEN", "clublights.text.471"},{"Ungueltige Szene.", "clublights.text.74"},
            {"XLR-Kanal 1..512.", "clublights.text.84"},{"Strom: 30 FE/Tick", "clublights.text.123"},
            {" Brennstoff-Ticks", "clublights.text.172"},{"Bereich gesendet.", "clublights.text.192"},
            {"Kein Titel spielt", "clublights.text.207"},{"Wiedergabe laeuft", "clublights.text.219"},
            {"Schritt anhaengen", "clublights.text.245"},{"Schritt entfernen", "clublights.text.246"},
            {"Schritt ersetzen?", "clublights.text.250"},{"Rohling einlegen.", "clublights.text.379"},
            {"Ung\u00fcltige Eingabe", "clublights.text.386"},{"Datei pruefen ...", "clublights.text.416"},
            {"Effect distance: ", "clublights.text.428"},{"Shader fallback: ", "clublights.text.434"},
            {"GEPLANTE SONGSHOW", "clublights.text.482"},{"Zurueck zum Pult", "clublights.text.129"},
            {"Ganzes Universum", "clublights.text.188"},{"Alle importieren", "clublights.text.204"},
            {"Import abbrechen", "clublights.text.205"},{"Schritt ersetzen", "clublights.text.247"},
            {"ADRESSEN WAEHLEN", "clublights.text.461"},{"DECK B / RECHTS", "clublights.text.12"},
            {"Rohlingmaschine", "clublights.text.136"},{"Kein Brennstoff", "clublights.text.164"},
            {"Leitung waehlen", "clublights.text.177"},{"Patch speichern", "clublights.text.194"},
            {"Patch gesendet.", "clublights.text.195"},{"Uebergang aktiv", "clublights.text.221"},
            {"Gruppe wechseln", "clublights.text.283"},{"Kabelwerkzeug: ", "clublights.text.369"},
            {"Power restore: ", "clublights.text.435"},{"DECK A / LINKS", "clublights.text.11"},
            {"Platte pressen", "clublights.text.135"},{"Versorgung: OK", "clublights.text.165"},
            {"Server / Lokal", "clublights.text.203"},{"Musikmodus aus", "clublights.text.216"},
            {"Einmal starten", "clublights.text.258"},{"Ecke 1 (X Y Z)", "clublights.text.284"},
            {"Ecke 2 (X Y Z)", "clublights.text.285"},{"Nebel an / aus", "clublights.text.301"},
            {"Muster Drehung", "clublights.text.306"},{"AUSWAHL LEEREN", "clublights.text.462"},
            {"Segment 1..8.", "clublights.text.58"},{"Upload bereit", "clublights.text.102"},
            {"Plattenpresse", "clublights.text.137"},{"Plattenkoffer", "clublights.text.151"},
            {"Nebelmaschine", "clublights.text.153"},{"Show gestoppt", "clublights.text.159"},
            {"DMX verbunden", "clublights.text.184"},{"Von Universum", "clublights.text.189"},
            {"Bis Universum", "clublights.text.190"},{"Sammelimport ", "clublights.text.236"},
            {"Schritt laden", "clublights.text.248"},{"Show loeschen", "clublights.text.255"},
            {"Uebergang (s)", "clublights.text.261"},{"Faecherbreite", "clublights.text.313"},
            {"Auto verengen", "clublights.text.317"},{"Wechselfarben", "clublights.text.319"},
            {"Zufallsfarben", "clublights.text.333"},{"Speicher voll", "clublights.text.414"},
            {"Devices page ", "clublights.text.445"},{"CUE ANHAENGEN", "clublights.text.467"},
            {"NEBELAUSSTOSS", "clublights.text.476"},{"NEBELMASCHINE", "clublights.text.477"},
            {"Schallplatte", "clublights.text.131"},{"Plattentitel", "clublights.text.134"},
            {"Bestaetigung", "clublights.text.152"},{"Fortschritt ", "clublights.text.168"},
            {" / Ausgabe: ", "clublights.text.173"},{"Datenleitung", "clublights.text.182"},
            {"Musik suchen", "clublights.text.197"},{"Titel suchen", "clublights.text.198"},
            {"Server-Musik", "clublights.text.201"},{"Keine Platte", "clublights.text.208"},
            {"Musikmodus: ", "clublights.text.218"},{"Show leeren?", "clublights.text.254"},
            {"Boden Dimmer", "clublights.text.292"},{"Boden Strobo", "clublights.text.296"},
            {"Laser Muster", "clublights.text.309"},{"Strahlanzahl", "clublights.text.314"},
            {"Strahlfarben", "clublights.text.315"},{"Beam limit: ", "clublights.text.430"},
            {"Generation: ", "clublights.text.447"},{"no net drain", "clublights.text.451"},
            {"CUE ERSETZEN", "clublights.text.468"},{"CUE LOESCHEN", "clublights.text.469"},
            {"Show laeuft", "clublights.text.160"},{"Generator: ", "clublights.text.171"},
            {"Musikordner", "clublights.text.200"},{"MP3 geladen", "clublights.text.241"},
            {"Schritt Nr.", "clublights.text.251"},{"Boden Gruen", "clublights.text.294"},
            {"Intensitaet", "clublights.text.302"},{"Spot Muster", "clublights.text.308"},
            {"Laser Gruen", "clublights.text.310"},{"Schachbrett", "clublights.text.329"},
            {" Abschnitte", "clublights.text.348"},{" / demand: ", "clublights.text.448"},
            {"DUPLIZIEREN", "clublights.text.466"},{"TANZFLAECHE", "clublights.text.472"},{"Tanzflaeche", "clublights.extra.7"},
            {"VERKABELUNG", "clublights.text.483"},{"Schliessen", "clublights.text.130"},
            {"Kein Strom", "clublights.text.163"},{" vorhanden", "clublights.text.180"},
            {"Lokale MP3", "clublights.text.202"},{"MP3-Fehler", "clublights.text.240"},
            {"Halten (s)", "clublights.text.260"},{"Boden bei ", "clublights.text.291"},
            {"Boden Blau", "clublights.text.295"},{"Bodennebel", "clublights.text.297"},
            {"Laser Blau", "clublights.text.311"},{"Reichweite", "clublights.text.316"},
            {"Regenbogen", "clublights.text.320"},{"Loading...", "clublights.text.443"},
            {"Netzwerke", "clublights.text.2"},{"LAEDT ...", "clublights.text.13"},
            {"Energie: ", "clublights.text.169"},{"Eingang: ", "clublights.text.170"},
            {"Universum", "clublights.text.187"},{"Analyse: ", "clublights.text.228"},
            {"Neue Show", "clublights.text.256"},{"Gesendet.", "clublights.text.272"},
            {"Boden Rot", "clublights.text.293"},{"Laser Rot", "clublights.text.312"},
            {"Einfarbig", "clublights.text.318"},{"Gegenlauf", "clublights.text.331"},
            {"Lauflicht", "clublights.text.332"},{"Segment: ", "clublights.text.341"},
            {"Quality: ", "clublights.text.427"},{"Devices: ", "clublights.text.444"},
            {"Storage: ", "clublights.text.449"},{"Runtime: ", "clublights.text.450"},
            {"CUE LADEN", "clublights.text.470"},{"UNIVERSUM", "clublights.text.480"},
            {"Netzwerk", "clublights.text.1"},{"Ausstoss", "clublights.text.6"},{"AUTO AUS", "clublights.text.15"},
            {"Pruefe: ", "clublights.text.122"},{"Inventar", "clublights.text.141"},{"Arbeitet", "clublights.text.157"},
            {"Gestoppt", "clublights.text.158"},{"Diagnose", "clublights.text.176"},{"Leitung ", "clublights.text.179"},
            {" Fehler)", "clublights.text.237"},{"Schleife", "clublights.text.259"},{"Anwenden", "clublights.text.263"},
            {"Muster: ", "clublights.text.307"},{"Streifen", "clublights.text.330"},{" Bloecke", "clublights.text.347"},
            {"Balanced", "clublights.text.432"},{"POWER OK", "clublights.text.458"},{"NO POWER", "clublights.text.459"},
            {"ANWENDEN", "clublights.text.460"},{"Adresse", "clublights.text.0"},{"AUTO AN", "clublights.text.14"},
            {"Zurueck", "clublights.text.127"},{"Rohling", "clublights.text.139"},{"Ausgabe", "clublights.text.140"},
            {"Schleim", "clublights.text.143"},{"Manuell", "clublights.text.298"},{"Drehung", "clublights.text.305"},
            {"Dreieck", "clublights.text.324"},{"Quadrat", "clublights.text.325"},{"Faecher", "clublights.text.327"},
            {"Geraete", "clublights.text.346"},{"Refresh", "clublights.text.424"},{"Effects", "clublights.text.425"},
            {"Effekt", "clublights.text.3"},{"Strobo", "clublights.text.4"},{"Aufbau", "clublights.text.7"},
            {"Bereit", "clublights.text.155"},{"Fertig", "clublights.text.156"},{" fehlt", "clublights.text.181"},
            {"Gruppe", "clublights.text.282"},{"Export", "clublights.text.426"},{"resume", "clublights.text.436"},
            {"output", "clublights.text.440"},{"RUNTER", "clublights.text.465"},{"ORDNER", "clublights.text.478"},
            {"Tempo", "clublights.text.5"},{"Stopp", "clublights.text.16"},{"Kohle", "clublights.text.142"},
            {"Strom", "clublights.text.183"},{"Musik", "clublights.text.299"},{"Nebel", "clublights.text.300"},
            {"Kegel", "clublights.text.321"},{"Stern", "clublights.text.322"},{"Ringe", "clublights.text.323"},
            {"Kreis", "clublights.text.326"},{"Welle", "clublights.text.328"},{"Gruen", "clublights.text.335"},
            {"Close", "clublights.text.423"},{"input", "clublights.text.439"},{"BODEN", "clublights.text.473"},
            {"MUSIK", "clublights.text.474"},{"NEBEL", "clublights.text.475"},{"KABEL", "clublights.text.481"},
            {"north", "clublights.extra.11"},{"south", "clublights.extra.12"},{"false", "clublights.extra.17"},
            {"Blau", "clublights.text.336"},{"Kalt", "clublights.text.337"},{"Bunt", "clublights.text.338"},
            {"Voll", "clublights.text.340"},{"High", "clublights.text.433"},{"stop", "clublights.text.437"},
            {"both", "clublights.text.438"},{"ALLE", "clublights.text.463"},{"HOCH", "clublights.text.464"},
            {"east", "clublights.extra.13"},{"west", "clublights.extra.14"},{"down", "clublights.extra.16"},{"true", "clublights.extra.18"},
            {"VOLL", "clublights.text.479"},{"Aus", "clublights.text.8"},{"Rot", "clublights.text.334"},
            {"Low", "clublights.text.431"},{"off", "clublights.text.441"},
            {"up", "clublights.extra.15"}};
    /**
     * Keys are complete input strings as passed to component, and values are the component trees
     * built by split for them. The third constructor argument (true) makes iteration follow access
     * order rather than insertion order, so every successful get moves that key to the end. The
     * initial capacity of 512 only sizes the hash table. The actual limit of 512 entries is
     * enforced by the eviction step in component, not by the map itself.
     */
    private static final Map<String, Component> CACHE =
            new LinkedHashMap<>(512, 0.75F, true);

    /**
     * The method is synchronized on the class because the cache is a plain LinkedHashMap, and in
     * access order even get restructures its links, so concurrent lookups without a lock could
     * corrupt it. A null text is looked up first, misses because no null key is ever stored, and
     * then fails with a NullPointerException inside split. The failure happens before anything is
     * put, so no entry is created for null.
     */
    public static synchronized Component component(String text) {
        // This lookup is also what marks the entry as most recently used, which keeps frequently
        // shown texts from being evicted.
        Component cached = CACHE.get(text);
        // A null result can serve as the miss test because split never returns null, so every
        // stored value is non-null. The stored instance itself is never handed out, only copy()
        // results, both here and on the miss path below.
        if (cached != null) return cached.copy();
        // Parsing starts at index 0 because at the top level no table entry has been ruled out
        // yet; split relies on every index below its from argument being absent from its text.
        Component result = split(text, 0);
        // access-ordered map: the first key is the least recently used one
        if (CACHE.size() >= 512) CACHE.remove(CACHE.keySet().iterator().next());
        // The put always adds a new key, since this line is reached only on a miss. Together with
        // the eviction check just above, the size never exceeds 512. With 512 entries present, one
        // is removed, leaving 511, and this put brings the count back to 512. The empty string is
        // cached like any other text, mapped to an empty component.
        CACHE.put(text, result);
        // The first caller of a text also gets a copy, so the freshly stored tree and the returned
        // object are distinct instances from the start.
        return result.copy();
    }

    /** Replaces the first entry found (from index {@code from} on) and recurses into the text before and after it. */
    private static Component split(String text, int from) {
        // This is the base case for the pieces produced when a phrase sits at the very start or
        // end of its text. Those pieces become empty components instead of literal empty strings,
        // and recursion stops there.
        if (text.isEmpty()) return Component.empty();
        // Invariant kept by every call: no entry with an index below from occurs anywhere in text.
        // Scanning can therefore start at from without missing a match, which saves repeated
        // indexOf calls over the large table on every recursive piece.
        for (int i = from; i < ENTRIES.length; i++) {
            // Every phrase must be non-empty. An empty phrase would match at position 0, and the
            // right-hand recursion would then receive the unchanged text with the same index,
            // recursing without end.
            String token = ENTRIES[i][0];
            // Matching is an exact, case-sensitive substring search that reports only the first
            // occurrence. Later occurrences of the same phrase are left to the right-hand
            // recursion.
            int at = text.indexOf(token);
            // The first table entry found in array order wins, not the leftmost position in the
            // text. That is why longer phrases sit earlier in the table. "Kein Strom" is listed
            // before "Strom", so text containing "Kein Strom" becomes one translatable key rather
            // than literal "Kein " followed by the key for "Strom". Both German and English
            // phrases share this single table.
            if (at >= 0) {
                // The left piece lies before the first occurrence of phrase i, so it cannot
                // contain phrase i, and entries before i were already absent from the whole text.
                // That is why it recurses from i + 1. The right piece may contain phrase i again,
                // so it recurses from i. Example for "Rot Rot": "Rot" matches at 0, the left piece
                // is "" and becomes empty, and the right piece " Rot" is searched from the same
                // index. There "Rot" matches at 1, " " becomes a literal, and the result is key
                // text.334, literal " ", key text.334.
                return Component.empty()
                        .append(split(text.substring(0, at), i + 1))
                        .append(Component.translatable(ENTRIES[i][1]))
                        .append(split(text.substring(at + token.length()), i));
            }
        }
        // No entry from from onward occurs in the text, and by the invariant no earlier entry does
        // either. The whole remaining text is therefore kept as one literal component, such as the
        // single space between the two keys in the "Rot Rot" example.
        return Component.literal(text);
    }
}
