/*
 * Reads eight lists of tax-code records, picked by the tag constants below, and for each record
 * walks the matching web pages, turning HTML tables into output lines sent through scrivirecord on
 * wo. main runs everything in a fixed order. It reads the inputs and calls autentica and
 * recuperamenu. It loads the delegant map f and drops input records whose tax code is not a key of
 * f. It then removes F24 records that are duplicated across two lists, copies missing COMBIAB
 * records into PAAB, and calls each recupera method in turn. Those methods share the static co,
 * vi, wo, rc and err fields, and each selects a delegant and then a position before fetching. The
 * lists they return are not used; output goes only through scrivirecord.
 */
package WelteBex;

import RecordsIn.AnagraficaIn;

import RecordsOut.AnagraficaAzienda;
import RecordsOut.AnagraficaSoggetto;
import RecordsOut.CbF24Row;
import RecordsOut.CombiAb;
import RecordsOut.CombiAb14;
import RecordsOut.CombiF24;
import RecordsOut.EcDebitorio;
import RecordsOut.F24;
import RecordsOut.F2415;
import RecordsOut.PosAssAb;
import RecordsOut.Versamenti;
import RecordsOut.eAS;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.FormControl;

import uty.Connettore;
import uty.DatiIn;
import uty.ElementAttr;
import uty.ElementUty;
import uty.FormEntity;
import uty.Gerrori;
import uty.Link;
import uty.RigaComando;
import uty.TsException;
import uty.Video;
import uty.Writeout;

/**
 * All state is static and assigned in main, so every recupera method depends on main having set
 * rc, vi, co and wo first; called earlier they would find those fields null.
 */
public class Anagrafica {
	/**
	 * Replaced with a new Gerrori each time an outcome is reported; it is only read right after
	 * being built, to call scrivierrore.
	 */
	private static Gerrori err;
	/**
	 * Passed to RigaComando, Connettore and every Gerrori, so the usage text and error reports
	 * carry this class.
	 */
	private static Class classe=Anagrafica.class;
	private static Video vi;
	private static Connettore co;
	private static RigaComando rc;
	
	/**
	 * Tags handed to getIngressoData to select each input list; the scrapers never see them, only
	 * the lists read with them.
	 */
	private final static int ANAGRAFICA   = 17;
	private final static int F24NOPDF     = 18;
	private final static int F24SIPDF     = 19;
	private final static int VERSAMENTI   = 20;
	/**
	 * Each DATALEN constant goes with one of the five tags read with true; for those lists the
	 * record's getData value is later compared with a year cut from each scraped row.
	 */
	private final static int DATALENVERSAMENTI   = 4;
	private final static int ESTRATTOD    = 25;
	private final static int DATALENESTRATTOD    = 4;
	private final static int COMBIF24 = 38;
	private final static int DATALENCOMBIF24 = 4;
	private final static int COMBIAB  = 43;
	private final static int DATALENCOMBIAB  = 4;
	private final static int PAAB     = 48;
	private final static int DATALENPAAB = 4;
	
	
	/**
	 * Passed to DatiIn as the one record size for all input lists, as the note in main states.
	 */
	private final static int RECORDSIZE = 52;
	
	/**
	 * Assigned in main only after the delegant map is loaded; controllaingressodeleganti and every
	 * scraper write through it, so none of them may run before that point.
	 */
	private static Writeout wo=null;
	/**
	 * Second argument of every scrivirecord call in this class, output placeholders and NODE lines
	 * included.
	 */
	private final static int RECORDOUT = 1000;
	
	/**
	 * Every exit, success or failure, uses status 0; the outcome is reported only through
	 * Gerrori.scrivierrore with rc.esito, so a caller must read that output and not the exit
	 * status.
	 */
	public static void main(String[] args) {
		/*
		 * Tutti i files di input hanno una lunghezza di record pari a RECORDSIZE.
		 * 
		 * tag dei files da gestire :
		 * 
		 * 1) ANAGRAFICA 17
		 * 2) F24NOPDF 18
		 * 3) F24SIPDF 19
		 * 4) VERSAMENTI 20
		 * 5) ESTRATTOD 25
		 * 6) COMBIF24 38
		 * 7) COMBIAB 43
		 * 8) PAAB 48
		 */
		/*
		 * controlli previsti :
		 * i record di F24NOPDF presenti anche in F24SIPDF vengono scartati.
		 * i record di COMBIAB non presenti in PAAB vengono aggiunti a PAAB.
		 * 
		 * I Files possono essere anche vuoti .
		 */
		rc=new RigaComando(args,true,classe,"Utilizzo : "+
												classe.getCanonicalName()+
												" USER PASSWORD DIR <DEBUG> <PROXY=PROXYIP:PROXYPORT>");
		// Inputs are all read before any window or network call. Each list is copied into a new
		// ArrayList, so later reassignment and in-place appends leave the lists inside DatiIn
		// untouched.
		DatiIn di=new DatiIn(rc, RECORDSIZE);
		List<AnagraficaIn> anagrafica=new ArrayList<AnagraficaIn>(di.getIngressoData(ANAGRAFICA,false,0));
		List<AnagraficaIn> f24nopdf  =new ArrayList<AnagraficaIn>(di.getIngressoData(F24NOPDF,false,0));
		List<AnagraficaIn> f24sipdf  =new ArrayList<AnagraficaIn>(di.getIngressoData(F24SIPDF,false,0));
		// Only these five lists are read with true and a length of 4; their getData values later
		// drive the year filters in recuperaversamenti, recuperaestrattod, the two combif24
		// passes, the two combiab passes and recuperapaab.
		List<AnagraficaIn> versamenti=new ArrayList<AnagraficaIn>(di.getIngressoData(VERSAMENTI,true,DATALENVERSAMENTI));

		List<AnagraficaIn> estrattod =new ArrayList<AnagraficaIn>(di.getIngressoData(ESTRATTOD,true,DATALENESTRATTOD));
		List<AnagraficaIn> combif24  =new ArrayList<AnagraficaIn>(di.getIngressoData(COMBIF24,true,DATALENCOMBIF24));
		List<AnagraficaIn> combiab   =new ArrayList<AnagraficaIn>(di.getIngressoData(COMBIAB,true,DATALENCOMBIAB));
		List<AnagraficaIn> paab      =new ArrayList<AnagraficaIn>(di.getIngressoData(PAAB,true,DATALENPAAB));
		// setVisible is skipped when RigaComando.nowin is set, but vi is still created, because
		// every later settalabel, avanza and videolog call goes through it.
		vi=new Video(rc);
		if(!RigaComando.nowin)
			vi.setVisible(true);
		co=new Connettore(classe,rc,vi);

		vi.settalabel("Autenticazione");
		vi.avanza(5);
		// After each call co.fatal is checked at once and the run stops if it is set; nothing is
		// retried.
		co.autentica(Connettore.CPAC);
		if(co.fatal)
			System.exit(0);

		vi.avanza(5);
		co.recuperamenu();
		if(co.fatal)
			System.exit(0);
		// If recuperalink returns null while ismenuselected reports the menu as already selected,
		// the run goes on with link still null, and that null is what recuperadeleganti and
		// recuperatroppedeleghe receive.
		String link=null;
		if((link=co.recuperalink(Link.DELEGHERICEVUTE))==null)
			if(!co.ismenuselected(Link.DELEGHERICEVUTE)){
				TsException e=new TsException(TsException.eErrori.LINK_NOT_AVAILABLE);
				err=new Gerrori(e,classe);
				err.scrivierrore(rc.esito);
				System.exit(0);
			}
		vi.avanza(10);
		// f maps each delegant tax code to a FormEntity. Its keys become the whitelist for all
		// input lists, and every scraper passes f.get(cf) to impostadelegante.
		TreeMap<String,FormEntity> f=co.recuperadeleganti(link,null,true);
		if(co.fatal)
			System.exit(0);
		// Created here, before the filtering below, because controllaingressodeleganti already
		// writes NODE lines for rejected records.
		wo=new Writeout(rc);
		// With an empty map each input tax code is looked up one by one; recuperatroppedeleghe
		// merges the results into this same f, so the keys taken on the next line include them.
		if(f.isEmpty()){
			/*
			 * Controllo se i dati sono presenti lo stesso 
			 */
			recuperatroppedeleghe(f,anagrafica,link);
			recuperatroppedeleghe(f,f24nopdf,link);
			recuperatroppedeleghe(f,f24sipdf,link);
			recuperatroppedeleghe(f,versamenti,link);
			recuperatroppedeleghe(f,estrattod,link);
			recuperatroppedeleghe(f,combif24,link);
			recuperatroppedeleghe(f,combiab,link);
			recuperatroppedeleghe(f,paab,link);
		}
		// Snapshot of the keys after any merging. The recuperadeleganti calls inside the scrapers
		// discard their results, so f and this list stay as they are now.
		List<String> chiavi=new ArrayList<String>(f.keySet());
		
		// Records whose tax code is not a key of f are dropped here and written as NODE lines. The
		// four-character code passed in tells the lists apart in those lines.
		anagrafica=new ArrayList<AnagraficaIn>(controllaingressodeleganti(anagrafica,chiavi,"ANAG"));
		f24nopdf  =new ArrayList<AnagraficaIn>(controllaingressodeleganti(f24nopdf,chiavi,"F24N"));
		f24sipdf  =new ArrayList<AnagraficaIn>(controllaingressodeleganti(f24sipdf,chiavi,"F24S"));
		versamenti=new ArrayList<AnagraficaIn>(controllaingressodeleganti(versamenti,chiavi,"VERC"));
		estrattod =new ArrayList<AnagraficaIn>(controllaingressodeleganti(estrattod,chiavi,"ECDE"));
		combif24  =new ArrayList<AnagraficaIn>(controllaingressodeleganti(combif24,chiavi,"CB24"));
		combiab   =new ArrayList<AnagraficaIn>(controllaingressodeleganti(combiab,chiavi,"CBAB"));
		paab      =new ArrayList<AnagraficaIn>(controllaingressodeleganti(paab,chiavi,"PAAB"));

		// Runs after the filtering, so only valid records are compared; a record found in both F24
		// lists stays only in f24sipdf, the one fetched with PDFs.
		f24nopdf  =new ArrayList<AnagraficaIn>(controlladuplicati(f24nopdf,f24sipdf));
		// Works on paab in place, so recuperapaab later also covers avvisi bonari records that
		// were present only in combiab.
		controllacoerenzaab(combiab,paab);
		
		// If every list is empty after filtering, NOTODO is reported, co.spegni is called and the
		// run ends before any scraping pass.
		if(anagrafica.isEmpty() &&
		   f24nopdf.isEmpty() &&
		   f24sipdf.isEmpty() &&
		   versamenti.isEmpty() && 
		   estrattod.isEmpty() &&
		   combif24.isEmpty()  &&
		   combiab.isEmpty()   &&
		   paab.isEmpty()){
			TsException t=new TsException(TsException.eErrori.NOTODO);
			err=new Gerrori(t,classe);
			err.scrivierrore(rc.esito);
			co.spegni();
			System.exit(0);
		}

		// A timestamp goes to standard output before each pass, so the console shows how long each
		// scraper took.
		System.out.println("Anagrafica : "+new Date());
		vi.avanza(8);
		recuperaanagrafiche(anagrafica,f);
	    System.out.println("F24 NOPDF : "+new Date());
		vi.avanza(8);
		recuperadatif24(f24nopdf,f,false);			  // recupero i dati dei frogli F24
		System.out.println("F24 SIPDF : "+new Date());
		vi.avanza(8);
		recuperadatif24(f24sipdf,f,true);
		System.out.println("versamenti complessivi: " + new Date());
		vi.avanza(8);
		recuperaversamenti(versamenti,f);            //versamenti complessivi
		System.out.println("estratto debitorio: " + new Date());
		vi.avanza(8);
		recuperaestrattod(estrattod,f);               //estratto debitorio
		System.out.println("Anagrafica Azienda : " + new Date());
		vi.avanza(8);
		// The anagrafica list feeds two passes: recuperaanagrafiche reads personal data once per
		// tax code, and recuperaaziende reads company data for every position of the same codes.
		recuperaaziende(anagrafica,f);
		System.out.println("Comunicazione Bidirezionale F24 : "+new Date());
		vi.avanza(4);
		// combif24 feeds recuperacbf24 and recuperacbf2415, and combiab feeds recuperacbab and
		// recuperacbab2014; each of these passes reads a different link for the same tax codes.
		recuperacbf24(combif24,f);
		System.out.println("Comunicazione Bidirezionale F24 > 06/2014 : "+new Date());
		vi.avanza(4);
		recuperacbf2415(combif24,f);
		System.out.println("Comunicazione Bidirezionale Avvisi Bonari sede: "+new Date());
		vi.avanza(4);
		recuperacbab(combiab,f);
		System.out.println("Comunicazione Bidirezionale Avvisi Bonari gen: "+new Date());
		vi.avanza(4);
		recuperacbab2014(combiab,f);
		System.out.println("Posizione Assicurativa Avvisi Bonari : "+new Date());
		vi.avanza(8);
		recuperapaab(paab,f);


		vi.avanza(2);
		// The stream from getpsacbl is flushed and closed only on this completion path; every
		// earlier System.exit skips these calls.
		co.spegni();
		wo.getpsacbl().flush();
		wo.getpsacbl().close();
		// A new Gerrori with a fixed code and message reports success through the same
		// scrivierrore call the error paths use.
		err=new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
		System.exit(0);
	}
	
	/**
	 * For each record it selects the delegant and only the first position. It then opens the
	 * ANAGRAFICASOGGETTO page and fills one AnagraficaSoggetto from label/value cell pairs and
	 * from the contact form controls. Each input record gets exactly one output line, with data or
	 * as a placeholder with ids only. Any exception while reading the page ends the whole run.
	 */
	private static List<AnagraficaSoggetto> recuperaanagrafiche(List<AnagraficaIn> anagrafica,TreeMap<String, FormEntity> f){
		/*
		 * recupero le informazioni della sezione anagrafiche
		 */
		List<AnagraficaSoggetto> ass=new ArrayList<AnagraficaSoggetto>();
		vi.settalabel("Dati Anagrafici");
		int stato=vi.getbarra();
		// inc is each record's share of 100: 4 records give 25.0 each. With an empty list it stays
		// 0 and the loop never runs.
		float inc=0;
		if(anagrafica.size()>0)
			inc=100.0F/anagrafica.size();
		int recn=0;
		String s="";
		for(AnagraficaIn a:anagrafica){
			s=a.getCf();
			recn++;
			vi.avanza(recn, inc);
			AnagraficaSoggetto as=new AnagraficaSoggetto();
			as.setRecordid(s);
			as.setInrecordid(a.getInrecordid());
			// f.get(s) finds an entry here because controllaingressodeleganti kept only tax codes
			// that are keys of f.
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			// With no positions the record still gets a line carrying only recordid and
			// inrecordid, which keeps one line per input record.
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				wo.scrivirecord(as.toString(), RECORDOUT);
				ass.add(as);
				continue;
			}
			// Only the first position is selected. Personal data is read once per tax code,
			// whereas the other passes loop over every position.
			co.impostaposizione(fepos.get(0));
			if(co.fatal){
				vi.videolog("Errore impostazione posizione : "+fepos.get(0).getDescrizione());
				System.exit(0);
			}
			String link=null;
			if((link=co.recuperalink(Link.ANAGRAFICASOGGETTO))!=null){
				try{
					co.generaget(link);
					co.s.fullSequentialParse();
					// The data lives inside the form named richiesta; without it, or without
					// tables in it, the placeholder is written and the next record starts.
					Element form=ElementUty.getelement(co.s, "form", "name", "richiesta");
					if(form==null){
						vi.videolog("Anagrafica soggetto non disponibile per codice fiscale : "+s);
						wo.scrivirecord(as.toString(), RECORDOUT);
						ass.add(as);
						continue;
					}
					List<Element> tables=form.getAllElements("table");
					if(tables.isEmpty()){
						vi.videolog("Anagrafica soggetto non disponibile per codice fiscale : "+s);
						wo.scrivirecord(as.toString(), RECORDOUT);
						ass.add(as);
						continue;
					}
					Element parenta=null;
					Element parentr=null;
					Element e;
					// Each table with a colspan-8 cell titled ANAGRAFICA or RECAPITI has that
					// cell's grandparent kept as the section container. Tables without such a
					// cell, or with another title, are skipped, and if two tables share a title
					// the later one wins.
					for(Element table:tables){
						if((e=ElementUty.getelement(table, "td", "colspan", "8"))==null)
							continue;
						if(e.getTextExtractor().toString().trim().equalsIgnoreCase("ANAGRAFICA"))
							parenta=e.getParentElement().getParentElement();
						else
							if(e.getTextExtractor().toString().trim().equalsIgnoreCase("RECAPITI"))
								parentr=e.getParentElement().getParentElement();
					}
					if(parenta==null){
						vi.videolog("Anagrafica soggetto non disponibile per codice fiscale : "+s);
						wo.scrivirecord(as.toString(), RECORDOUT);
						ass.add(as);
						continue;
					}
					// The cells of the ANAGRAFICA container are walked in document order as a
					// small state machine: modo holds the section seen last, and campo holds the
					// field whose value is the next cell.
					List<Element> tds=parenta.getAllElements("td");
					eAS modo=null;
					eAS campo=null;

					ElementAttr ea=new ElementAttr();
					String descrizione="";
					// Set before the scan, so a page that has the section but none of the expected
					// labels still counts as available.
					as.setDisponibile();
					for(Element td:tds){
						// Text is upper-cased before matching, so stored values are upper-case
						// too: a cell reading 'Via x' is stored as 'VIA X'.
						descrizione=td.getTextExtractor().toString().toUpperCase().trim();
						ea=new ElementAttr(td);
						if(descrizione.equals("ANAGRAFICA") && ea.haveattr("colspan") && ea.getattributo("colspan").equals("8")){
							modo=eAS.ANAGRAFICA;
							continue;
						}
						if(descrizione.equals("RESIDENZA") && ea.haveattr("colspan") && ea.getattributo("colspan").equals("8")){
							modo=eAS.RESIDENZA;
							continue;
						}
						// Checked before the label tests, so the cell right after a label is
						// always taken as its value, even if its text looks like a label.
						// 'COGNOME:' followed by 'ABC' stores ABC as COGNOME.
						if(campo!=null){
							as.setfield(campo, descrizione);
							campo=null;
							continue;
						}
						if(descrizione.equals("COGNOME:")){
							campo=eAS.COGNOME;
							continue;
						}
						if(descrizione.equals("NOME:")){
							campo=eAS.NOME;
							continue;
						}
						if(descrizione.equals("SESSO:")){
							campo=eAS.SESSO;
							continue;
						}
						if(descrizione.equals("CODICE FISCALE:")){
							campo=eAS.CODICEFISCALE;
							continue;
						}
						if(descrizione.equals("DATA NASCITA:")){
							campo=eAS.DATANASCITA;
							continue;
						}
						// COMUNE and PROVINCIA depend on the section header seen last. Before any
						// header campo stays null, so the next value cell is only tested as a
						// label and then ignored.
						if(descrizione.equals("COMUNE:")){
							if(modo==eAS.ANAGRAFICA)
								campo=eAS.COMUNENASCITA;
							else
								if(modo==eAS.RESIDENZA)
									campo=eAS.COMUNERESIDENZA;
							continue;
						}
						if(descrizione.equals("PROVINCIA:")){
							if(modo==eAS.ANAGRAFICA)
								campo=eAS.PROVINCIANASCITA;
							else
								if(modo==eAS.RESIDENZA)
									campo=eAS.PROVINCIARESIDENZA;
							continue;
						}
						if(descrizione.equals("INDIRIZZO:")){
							campo=eAS.INDIRIZZO;
							continue;
						}
						if(descrizione.equals("CAP:")){
							campo=eAS.CAP;
							continue;
						}
					}
					// A missing RECAPITI section only goes to videolog; the personal data already
					// gathered is still written below.
					if(parentr==null){
						vi.videolog("Anagrafica soggetto \"Recapiti\" non disponibile per codice fiscale : "+s);
					}else{
						List<FormControl> fcs=parentr.getFormControls();
						String name="";
						String value="";
						// A control with no name or an empty value list throws inside the try and
						// is skipped. Otherwise its first value goes to the field matched by the
						// control's name, and names not listed are ignored.
						for(FormControl fc:fcs){
							try{
								name=fc.getName().trim();
								value=fc.getValues().get(0);
							}catch(Throwable ignored){
								continue;
							}
							if(name.equals("wkTelefonoCasaOld"))
								as.setfield(eAS.TELEFONOCASA, value);
							else
								if(name.equals("wkTelCellulareOld"))
									as.setfield(eAS.TELEFONOCELLULARE, value);
								else
									if(name.equals("wkTelUfficioOld"))
										as.setfield(eAS.TELEFONOUFFICIO, value);
									else
										if(name.equals("wkFaxOld"))
											as.setfield(eAS.FAX, value);
										else
											if(name.equals("wkMailOld"))
												as.setfield(eAS.MAIL, value);
											else
												if(name.equals("wkPecOld"))
													as.setfield(eAS.PEC, value);
						}
					}
				}catch(Throwable t){
					// Any error while reading the page is reported, co.spegni is called and the
					// whole run ends, not just this record.
					err=new Gerrori(t,classe);
					err.scrivierrore(rc.esito);
					co.spegni();
					System.exit(0);
				}
				// The normal path writes here, after both sections are read; every other path in
				// the loop writes its own placeholder and continues.
				if(RigaComando.debug)
					System.out.println(as.toString());
				wo.scrivirecord(as.toString(), RECORDOUT);
				ass.add(as);
			}else{
				vi.videolog("Anagrafica soggetto non disponibile per codice fiscale : "+s);
				wo.scrivirecord(as.toString(), RECORDOUT);
				ass.add(as);
			}
		}
		vi.setbarra(stato);
		return ass;
	}

	/**
	 * Walks every position of every anagrafica tax code, opens the ANAGRAFICAAZIENDALE list and
	 * follows its pagination. It writes one AnagraficaAzienda per table row with at least five
	 * cells, numbered by page. A position whose page lacks the expected parts gets one placeholder
	 * with the tax code and position ids.
	 */
	private static List<AnagraficaAzienda> recuperaaziende(List<AnagraficaIn> anagrafica,TreeMap<String, FormEntity> f){
		/*
		 * recupero i dati della anagrafica azienda
		 */
		List<AnagraficaAzienda> azz=new ArrayList<AnagraficaAzienda>();
		Element e,e1,e2;
		vi.settalabel("Dati Aziendali");
		int stato=vi.getbarra();
		float inc=0;
		if(anagrafica.size()>0)
			inc=100.0F/anagrafica.size();
		int recn=0;
		String s="";
		String rin="";
		for(AnagraficaIn v:anagrafica){
			recn++;
			vi.avanza(recn, inc);
			AnagraficaAzienda az=new AnagraficaAzienda();
			rin=v.getInrecordid();
			s=v.getCf();
			// If DELEGHERICEVUTE is not the selected menu, its link is fetched again and
			// recuperadeleganti is called for this tax code before impostadelegante. The result of
			// that call is not kept; f is still what is passed on.
			if(!co.ismenuselected(Link.DELEGHERICEVUTE)){
				String linka=null;
				if((linka=co.recuperalink(Link.DELEGHERICEVUTE))==null){
					TsException ex=new TsException(TsException.eErrori.LINK_NOT_AVAILABLE);
					err=new Gerrori(ex,classe);
					err.scrivierrore(rc.esito);
					System.exit(0);	
				}
				co.recuperadeleganti(linka,s, true);				
			}
			
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				az.setRecordid(s);
				az.setInrecordid(rin);
				wo.scrivirecord(az.toString(), RECORDOUT);
				azz.add(az);
				continue;
			}
			for(FormEntity fe : fepos){
				az=new AnagraficaAzienda();
				az.setRecordid(s);
				az.setInrecordid(rin);
				// This first object has ids but no page number; it is the line written when the
				// link or the pagelinks span is missing.
				az.setPosizioneid(fe.getPosizione().getMatricola());
				az.setDettaglioposizione(fe.getPosizione().getDettaglio());
				co.impostaposizione(fe);
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				if((link=co.recuperalink(Link.ANAGRAFICAAZIENDALE))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						// The pagelinks span serves twice: its anchors give the page count, and
						// its parent div is searched for the data table.
						if((e=ElementUty.getelement(co.s, "span", "class", "pagelinks"))!=null){
							if(RigaComando.debug)
								System.out.println("-------> "+s+" "+(e.getAllElements("a").size()-2));
							// Anchors minus 2 gives the number of extra pages: 5 anchors mean 3
							// further pages, and 2 anchors mean 0, so only the current page is
							// read.
							int numpagine =e.getAllElements("a").size()-2;
						    /*
						     *     0  se non ci sono pagine aggiuntive
						     *   > 0  utilizza le pagine successive
						     */
							
							List<Element> eurlpagine=new ArrayList<Element>();
							List<String>  urlpagine=new ArrayList<String>();
							if(numpagine>0){
								// The hrefs are gathered once from the first page and passed
								// through normalizzaversamenti; each later page is fetched from
								// this list by index k.
								eurlpagine=ElementUty.getallelements(e, "a","href",null,numpagine);
								for(Element ei:eurlpagine){
									ea.setelement(ei);
									urlpagine.add(ElementUty.normalizzaversamenti(co,ea.getattributo("href")));
								}
							}
							int k=0;
							while(true){
								// One iteration per page: the span's parent must be a div holding
								// a tabellaCassetto table with rows, otherwise a placeholder is
								// written and this position ends.
								if((e1=e.getParentElement())!=null && e1.getName().equals("div")){
									if((e2=ElementUty.getelement(e1, "table", "class", "tabellaCassetto"))==null){
										vi.videolog("Dati Aziendali non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(az.toString(),RECORDOUT);
										azz.add(az);
										break;
									}
									List<Element> trs=e2.getAllElements("tr");
									if(trs.isEmpty()){
										vi.videolog("Dati Aziendali non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(az.toString(),RECORDOUT);
										azz.add(az);
										break;
									}
									for(Element tr:trs){
										List<Element> tds=tr.getAllElements("td");
										if(tds.isEmpty()) continue;
										// Rows with fewer than five cells, such as header rows,
										// are skipped and produce no output.
										if(tds.size()<5) continue;
										az=new AnagraficaAzienda();
										az.setRecordid(s);
										az.setInrecordid(rin);
										az.setPosizioneid(fe.getPosizione().getMatricola().trim());
										az.setDettaglioposizione(fe.getPosizione().getDettaglio());
										// Page numbers start at 1: k counts the extra pages
										// already fetched, so rows of the first page carry 1.
										az.setPagina(k+1);
										az.setTiposoggetto(tds.get(0).getTextExtractor().toString().trim());
										az.setCognome(tds.get(1).getTextExtractor().toString().trim());
										az.setNome(tds.get(2).getTextExtractor().toString().trim());
										az.setDatanascita(tds.get(3).getTextExtractor().toString().trim());
										az.setCodicefiscale(tds.get(4).getTextExtractor().toString().trim());
										az.setDisponibile();
										if(RigaComando.debug)
											System.out.println(az.toString());
										wo.scrivirecord(az.toString(), RECORDOUT);
										azz.add(az);
									}
									// A fresh object for the pagination step, so a next page that
									// fails is reported with ids only plus the page number set
									// below.
									az=new AnagraficaAzienda();
									az.setRecordid(s);
									az.setInrecordid(rin);
									az.setPosizioneid(fe.getPosizione().getMatricola().trim());
									az.setDettaglioposizione(fe.getPosizione().getDettaglio());
									// Trace with numpagine 3: k=0 fetches urlpagine[0] and k
									// becomes 1, then [1] and 2, then [2] and 3. At k=3 the test
									// fails and the loop ends after four pages in all.
									if((numpagine>0) && k<=numpagine-1){
										if(RigaComando.debug)
											System.out.println("Pagina : "+k+"/"+numpagine);
										co.generaget(urlpagine.get(k));
										co.s.fullSequentialParse();
										// The next page must contain the pagelinks span again,
										// because e is reused to find the table. Without it a
										// placeholder for page k+1 is written and the position
										// stops.
										e=ElementUty.getelement(co.s, "span", "class", "pagelinks");
										if(e!=null)
											k++;
										else{
											vi.videolog("Dati Aziendali non disponibili per la posizione : "+fe.getDescrizione()+" pagina "+k);
											az.setPagina(k+1);
											wo.scrivirecord(az.toString(),RECORDOUT);
											azz.add(az);
											break;
										}
									}else
										break;
								}else{
									vi.videolog("Dati Aziendali non disponibili per la posizione : "+fe.getDescrizione());
									wo.scrivirecord(az.toString(),RECORDOUT);
									azz.add(az);
									break;
								}
							}
						}else{
							vi.videolog("Dati Aziendali non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(az.toString(),RECORDOUT);
							azz.add(az);
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Dati Aziendali non disponibili per la posizione : "+fe.getDescrizione());
					wo.scrivirecord(az.toString(),RECORDOUT);
					azz.add(az);
				}
			}
		}
		vi.setbarra(stato);
		return azz;
	}
	
	/**
	 * Same position-and-page walk as recuperaaziende, over the DATIDELMODELLOF24 list, writing one
	 * F24 per row with at least eleven cells. With pdf true every record, placeholders included,
	 * gets setPdfsn, and the link in each row's eleventh cell is fetched and saved as a PDF under
	 * dirtemp.
	 */
	private static List<F24> recuperadatif24(List<AnagraficaIn> f24,TreeMap<String, FormEntity> f,Boolean pdf){
		List<F24> f24s=new ArrayList<F24>();
		Element e,e1,e2;
		vi.settalabel("Dati F24 "+(pdf?"(PDF)":"(NO PDF)"));
		int stato=vi.getbarra();
		float inc=0;
		if(f24.size()>0)
			inc=100.0F/f24.size();
		int recn=0;
		String s="";
		String rin="";
		for(AnagraficaIn af24:f24){
			recn++;
			vi.avanza(recn, inc);
			F24 f24o=new F24();
			s=af24.getCf();
			rin=af24.getInrecordid();
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				f24o.setRecordid(s);
				f24o.setInrecordid(rin);
				if(pdf)
					f24o.setPdfsn();
				wo.scrivirecord(f24o.toString(), RECORDOUT);
				f24s.add(f24o);
				continue;
			}
			for(FormEntity fe : fepos){
				f24o=new F24();
				// impostaposizione runs before the fields are filled and co.fatal is checked after
				// them; a failed selection still ends the run before any fetch.
				co.impostaposizione(fe);
				f24o.setRecordid(s);
				f24o.setInrecordid(rin);
				f24o.setPosizioneid(fe.getPosizione().getMatricola());
				f24o.setDettaglioposizione(fe.getPosizione().getDettaglio());
				if(pdf)
					f24o.setPdfsn();
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				if((link=co.recuperalink(Link.DATIDELMODELLOF24))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						if((e=ElementUty.getelement(co.s, "span", "class", "pagelinks"))!=null){
							if(RigaComando.debug)
								System.out.println("-------> "+s+" "+(e.getAllElements("a").size()-2));
							int numpagine =e.getAllElements("a").size()-2;
						    /*
						     *     0  se non ci sono pagine aggiuntive
						     *   > 0  utilizza le pagine successive
						     */
							
							List<Element> eurlpagine=new ArrayList<Element>();
							List<String>  urlpagine=new ArrayList<String>();
							if(numpagine>0){
								eurlpagine=ElementUty.getallelements(e, "a","href",null,numpagine);
								for(Element ei:eurlpagine){
									ea.setelement(ei);
									urlpagine.add(ElementUty.normalizzaversamenti(co,ea.getattributo("href")));
								}
							}
							int k=0;
							while(true){
								if((e1=e.getParentElement())!=null && e1.getName().equals("div")){
									if((e2=ElementUty.getelement(e1, "table", "class", "tabellaCassetto"))==null){
										vi.videolog("Dati modello F24 non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(f24o.toString(),RECORDOUT);
										f24s.add(f24o);
										break;
									}
									List<Element> trs=e2.getAllElements("tr");
									if(trs.isEmpty()){
										vi.videolog("Dati modello F24 non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(f24o.toString(),RECORDOUT);
										f24s.add(f24o);
										break;
									}
									for(Element tr:trs){
										List<Element> tds=tr.getAllElements("td");
										if(tds.isEmpty()) continue;
										if(tds.size()<11) continue;
										// Only the digits of the third cell are kept: '12 345-A'
										// becomes '12345'. A row with no digits there is sent to
										// videolog and dropped with no output line.
										String codiceinps=tds.get(2).getTextExtractor().toString().trim().replaceAll("\\D+", "");
										if(codiceinps.length()==0){
											vi.videolog("Riga non coerente. Scarto !!!");
											continue;
										}
										f24o=new F24();
										f24o.setRecordid(s);
										f24o.setInrecordid(rin);
										f24o.setPosizioneid(fe.getPosizione().getMatricola().trim());
										f24o.setDettaglioposizione(fe.getPosizione().getDettaglio());
										f24o.setPagina(k+1);
										f24o.setSede            (tds.get(0).getTextExtractor().toString().trim());
									    f24o.setCauscontr       (tds.get(1).getTextExtractor().toString().trim());
									    f24o.setCodiceinps      (codiceinps);
									    f24o.setPeriododal      (tds.get(3).getTextExtractor().toString().trim());
									    f24o.setPeriodoal       (tds.get(4).getTextExtractor().toString().trim());
									    f24o.setImportoeuro     (tds.get(5).getTextExtractor().toString().trim());
									    // Non-word characters in the rata cell become spaces:
									    // '1/3' becomes '1 3'.
									    f24o.setRata            (tds.get(6).getTextExtractor().toString().trim().replaceAll("\\W", " "));

									    f24o.setScadenza        (tds.get(7).getTextExtractor().toString().trim());
									    f24o.setCodicesoggetto  (tds.get(8).getTextExtractor().toString().trim());
									    f24o.setCognomenome     (tds.get(9).getTextExtractor().toString().trim());
									    Element pdflink;
									    if(pdf){
									    	f24o.setPdfsn();
									    	// Without an anchor or an href the row is still
									    	// written, carrying setPdfsn but not setDisponibile.
									    	pdflink=ElementUty.getelementstartwith(tds.get(10),"a","href",null);
									    	if(pdflink==null){
												wo.scrivirecord(f24o.toString(),RECORDOUT);
												f24s.add(f24o);
												continue;
											}
											String urlpdf=pdflink.getAttributeValue("href");
											if(urlpdf==null){
												wo.scrivirecord(f24o.toString(),RECORDOUT);
												f24s.add(f24o);
												continue;
											}
											urlpdf=ElementUty.normalizzarichiesta(co, urlpdf);
											co.generaget(urlpdf);
											// Name example: recordid ABC, matricola 123, periods
											// 01/2014 and 02/2014 and rata '1 3' give
											// ABC_123_01-2014_02-2014_13.pdf under dirtemp.
											// Slashes are replaced only inside the bracketed part,
											// never in dirtemp.
											String nomefile=rc.dirtemp+File.separator+
															(f24o.getRecordid()+"_"+
															fe.getPosizione().getMatricola().trim()+"_"+
															f24o.getPeriododal()+"_"+
															f24o.getPeriodoal()+"_"+
															f24o.getRata().replaceAll("\\W","")).replaceAll("/", "-")+".pdf";
											// The flag and the path are recorded only after
											// scrivifile returns; an exception there goes to the
											// outer catch and ends the run.
											co.scrivifile(nomefile);
											f24o.setPdfdisponibile();
											f24o.setPdf(nomefile);
									    }
									    f24o.setDisponibile();
									    if(RigaComando.debug)
									    	System.out.println(f24o.toString());
									    wo.scrivirecord(f24o.toString(), RECORDOUT);
									    f24s.add(f24o);
									}
									f24o=new F24();
									f24o.setRecordid(s);
									f24o.setInrecordid(rin);
									f24o.setPosizioneid(fe.getPosizione().getMatricola().trim());
									f24o.setDettaglioposizione(fe.getPosizione().getDettaglio());
									if(pdf)
										f24o.setPdfsn();
									// Same page stepping as recuperaaziende. The placeholder built
									// just above keeps the setPdfsn mark for the case where the
									// next page fails.
									if((numpagine>0) && k<=numpagine-1){
										if(RigaComando.debug)
											System.out.println("Pagina : "+k+"/"+numpagine);
										co.generaget(urlpagine.get(k));
										co.s.fullSequentialParse();
										e=ElementUty.getelement(co.s, "span", "class", "pagelinks");
										if(e!=null)
											k++;
										else{
											vi.videolog("Dati Versamenti non disponibili per la posizione : "+fe.getDescrizione()+" pagina "+k);
											f24o.setPagina(k+1);
											wo.scrivirecord(f24o.toString(),RECORDOUT);
											f24s.add(f24o);
											break;
										}
									}else
										break;
								}else{
									vi.videolog("Dati modello F24 non disponibili per la posizione : "+fe.getDescrizione());
									wo.scrivirecord(f24o.toString(),RECORDOUT);
									f24s.add(f24o);
									break;
								}
							}
						}else{
							vi.videolog("Dati modello F24 non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(f24o.toString(),RECORDOUT);
							f24s.add(f24o);
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Dati modello F24 non disponibili per la posizione : "+fe.getDescrizione());
					wo.scrivirecord(f24o.toString(),RECORDOUT);
					f24s.add(f24o);
				}
			}
		}
		vi.setbarra(stato);
		return f24s;
	}

	
	/**
	 * Walks each position's VERSAMENTICOMPLESSIVI list and writes one Versamenti for each row with
	 * at least four cells. When the record's data parses to a non-zero year, rows whose payment
	 * year differs are dropped. The trovato flag then makes sure that a position with no kept rows
	 * still writes a line.
	 */
	private static List<Versamenti> recuperaversamenti(List<AnagraficaIn> ver,TreeMap<String, FormEntity> f){
		/*
		 * recupero le inforazioni sui versamenti
		 */
		List<Versamenti> versamenti=new ArrayList<Versamenti>();
		Element e,e1,e2;
		vi.settalabel("Dati Versamenti");
		int stato=vi.getbarra();
		float inc=0;
		if(ver.size()>0)
			inc=100.0F/ver.size();
		int recn=0;
		String s="";
		String rin="";
		int datain=0;
		for(AnagraficaIn v:ver){
			// Blank or non-numeric data gives 0, which turns the year filter off for this record.
			try{
				datain=Integer.parseInt(v.getData().trim());
			}catch(Throwable ignored){
				datain=0;
			}
			recn++;
			vi.avanza(recn, inc);
			Versamenti versamento=new Versamenti();
			rin=v.getInrecordid();
			s=v.getCf();
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				versamento.setRecordid(s);
				versamento.setInrecordid(rin);
				wo.scrivirecord(versamento.toString(), RECORDOUT);
				versamenti.add(versamento);
				continue;
			}
			for(FormEntity fe : fepos){
				versamento=new Versamenti();
				versamento.setRecordid(s);
				versamento.setInrecordid(rin);
				versamento.setPosizioneid(fe.getPosizione().getMatricola());
				versamento.setDettaglioposizione(fe.getPosizione().getDettaglio());
				co.impostaposizione(fe);
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				if((link=co.recuperalink(Link.VERSAMENTICOMPLESSIVI))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						if((e=ElementUty.getelement(co.s, "span", "class", "pagelinks"))!=null){
							if(RigaComando.debug)
								System.out.println("-------> "+s+" "+(e.getAllElements("a").size()-2));
							int numpagine =e.getAllElements("a").size()-2;
						    /*
						     *     0  se non ci sono pagine aggiuntive
						     *   > 0  utilizza le pagine successive
						     */
							List<Element> eurlpagine=new ArrayList<Element>();
							List<String>  urlpagine=new ArrayList<String>();
							if(numpagine>0){
								eurlpagine=ElementUty.getallelements(e, "a","href",null,numpagine);
								for(Element ei:eurlpagine){
									ea.setelement(ei);
									urlpagine.add(ElementUty.normalizzaversamenti(co,ea.getattributo("href")));
								}
							}
							int k=0;
							int annoversamento;
							// trovato covers all pages of the position, so a row kept on any page
							// prevents the final placeholder.
							boolean trovato=false;
							while(true){
								// Unlike recuperaaziende, a missing table or empty table does not
								// break at once: the branches set trovato and fall through to the
								// single exit below.
								if((e1=e.getParentElement())!=null && e1.getName().equals("div")){
									if((e2=ElementUty.getelement(e1, "table", "class", "tabellaCassetto"))==null){
										vi.videolog("Dati Versamenti non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(versamento.toString(),RECORDOUT);
										versamenti.add(versamento);
										trovato=true;
									}else{
										List<Element> trs=e2.getAllElements("tr");
										if(trs.isEmpty()){
											vi.videolog("Dati Versamenti non disponibili per la posizione : "+fe.getDescrizione());
											wo.scrivirecord(versamento.toString(),RECORDOUT);
											versamenti.add(versamento);
											trovato=true;
										}else{
											annoversamento=0;
											for(Element tr:trs){
												List<Element> tds=tr.getAllElements("td");
												if(tds.isEmpty()) 
													continue;
												if(tds.size()<4) continue;
			                                    versamento=new Versamenti();
			                                    versamento.setRecordid(s);
												versamento.setInrecordid(rin);
												versamento.setPagina(k+1);
			                                    versamento.setPosizioneid(fe.getPosizione().getMatricola().trim());
			                                    versamento.setDettaglioposizione(fe.getPosizione().getDettaglio());
			                                    versamento.setDataversamento(tds.get(0).getTextExtractor().toString().trim());
												versamento.setTipoversamento(tds.get(1).getTextExtractor().toString().trim());
												versamento.setSede(tds.get(2).getTextExtractor().toString().trim());
												versamento.setImportoeuro(tds.get(3).getTextExtractor().toString().trim());
												if(datain!=0){
													try{
														// Removing the leading day and month leaves the
														// year: '15/03/2013' gives 2013. A date that still
														// fails to parse is sent to videolog and counted as
														// 0, so the row is kept.
														annoversamento=Integer.parseInt(versamento.getDataversamento().replaceAll("\\d+/\\d+/", ""));
													}catch(Throwable t){
														vi.videolog("Errore conversione data per la posizione : "+fe.getDescrizione());
														annoversamento=0;
													}
													// With datain 2013, a 2012 payment is dropped with
													// no output line and a 2013 payment is written.
													if((annoversamento!=0) && (annoversamento!=datain)){
														vi.videolog("Record scartato limite temporale");
														continue;
													}
												}
												
												// Set by a row that passes the filter, or by a
												// placeholder written in the loop. If neither, a
												// placeholder is written after the loop.
												trovato=true;
												versamento.setDisponibile();
												if(RigaComando.debug)
													System.out.println(versamento.toString());
												wo.scrivirecord(versamento.toString(),RECORDOUT);
												versamenti.add(versamento);
											}
											// Object for a next page that fails to load; it is
											// written only on that path, with the page number k+1.
											versamento=new Versamenti();
		                                    versamento.setRecordid(s);
											versamento.setInrecordid(rin);
		                                    versamento.setPosizioneid(fe.getPosizione().getMatricola().trim());
		                                    versamento.setDettaglioposizione(fe.getPosizione().getDettaglio());
											// When a further page loads, continue restarts the
											// loop with the new e and skips the trovato test.
											// Otherwise control falls through to that test and the
											// loop ends.
											if((numpagine>0) && k<=numpagine-1){
												if(RigaComando.debug)
													System.out.println("Pagina : "+k+"/"+numpagine);
												co.generaget(urlpagine.get(k));
												co.s.fullSequentialParse();
												e=ElementUty.getelement(co.s, "span", "class", "pagelinks");
												if(e!=null){
													k++;
													continue;
												}
												vi.videolog("Dati Versamenti non disponibili per la posizione : "+fe.getDescrizione()+" pagina "+k);
												versamento.setPagina(k+1);
												wo.scrivirecord(versamento.toString(),RECORDOUT);
												versamenti.add(versamento);
												trovato=true;
											}
										}
									}
								}else{
									vi.videolog("Dati Versamenti non disponibili per la posizione : "+fe.getDescrizione());
									wo.scrivirecord(versamento.toString(),RECORDOUT);
									versamenti.add(versamento);
									trovato=true;
								}
								// This test runs on every exit from the loop, so a position whose
								// rows were all filtered out still has one output line, and only one.
								if(!trovato){
                                    versamento=new Versamenti();
                                    versamento.setRecordid(s);
									versamento.setInrecordid(rin);
                                    versamento.setPosizioneid(fe.getPosizione().getMatricola().trim());
                                    versamento.setDettaglioposizione(fe.getPosizione().getDettaglio());
									wo.scrivirecord(versamento.toString(), RECORDOUT);
									versamenti.add(versamento);
								}
								break;
							}
						}else{
							vi.videolog("Dati Versamenti non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(versamento.toString(),RECORDOUT);
							versamenti.add(versamento);
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Dati Versamenti non disponibili per la posizione : "+fe.getDescrizione());
					wo.scrivirecord(versamento.toString(),RECORDOUT);
					versamenti.add(versamento);
				}
			}
		}
		vi.setbarra(stato);
		return versamenti;
	}

	/**
	 * Same page walk and trovato rule as recuperaversamenti, over the ESTRATTODEBITORIO list with
	 * rows of at least eleven cells. A non-zero record year must equal both the emission year and
	 * the competence year of a row, wherever those parse to a non-zero number.
	 */
	private static List<EcDebitorio> recuperaestrattod(List<AnagraficaIn> ed,TreeMap<String, FormEntity> f){
		List<EcDebitorio> lecdebitorio=new ArrayList<EcDebitorio>();
		Element e,e1,e2;
		vi.settalabel("Dati E.C. Debitorio");
		int stato=vi.getbarra();
		float inc=0;
		if(ed.size()>0)
			inc=100.0F/ed.size();
		int recn=0;
		String rin="";
		int k;
		String s="";
		int annoemissione=0;
		int annocompetenza=0;
		int datain=0;
		for(AnagraficaIn aecd:ed){
			// Here a parse failure also goes to videolog; as in recuperaversamenti the result is
			// 0, which disables the filter.
			try{
				datain=Integer.parseInt(aecd.getData().trim());
			}catch(Throwable t){
				vi.videolog("Errore conversione anno ingresso !");
				datain=0;
			}
			recn++;
			vi.avanza(recn, inc);
			EcDebitorio ecdebitorio=new EcDebitorio();
			rin=aecd.getInrecordid();
			s=aecd.getCf();
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				ecdebitorio.setRecordid(s);
				ecdebitorio.setInrecordid(rin);
				wo.scrivirecord(ecdebitorio.toString(), RECORDOUT);
				lecdebitorio.add(ecdebitorio);
				continue;
			}
			for(FormEntity fe : fepos){
				ecdebitorio=new EcDebitorio();
				ecdebitorio.setRecordid(s);
				ecdebitorio.setInrecordid(rin);
				ecdebitorio.setPosizioneid(fe.getPosizione().getMatricola());
				ecdebitorio.setDettaglioposizione(fe.getPosizione().getDettaglio());
				co.impostaposizione(fe);
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				if((link=co.recuperalink(Link.ESTRATTODEBITORIO))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						if((e=ElementUty.getelement(co.s, "span", "class", "pagelinks"))!=null){
							if(RigaComando.debug)
								System.out.println("-------> "+s+" "+(e.getAllElements("a").size()-2));
							int numpagine =e.getAllElements("a").size()-2;
						    /*
						     *     0  se non ci sono pagine aggiuntive
						     *   > 0  utilizza le pagine successive
						     */
							List<Element> eurlpagine=new ArrayList<Element>();
							List<String>  urlpagine=new ArrayList<String>();
							if(numpagine>0){
								eurlpagine=ElementUty.getallelements(e, "a","href",null,numpagine);
								for(Element ei:eurlpagine){
									ea.setelement(ei);
									urlpagine.add(ElementUty.normalizzaversamenti(co,ea.getattributo("href")));
								}
							}
							k=0;
							boolean trovato=false;
							while(true){
								if((e1=e.getParentElement())!=null && e1.getName().equals("div")){
									if((e2=ElementUty.getelement(e1, "table", "class", "tabellaCassetto"))==null){
										vi.videolog("Dati Estratto Conto Debitorio non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(ecdebitorio.toString(),RECORDOUT);
										lecdebitorio.add(ecdebitorio);
										trovato=true;
									}else{
										List<Element> trs=e2.getAllElements("tr");
										if(trs.isEmpty()){
											vi.videolog("Dati Estratto Conto Debitorio non disponibili per la posizione : "+fe.getDescrizione());
											wo.scrivirecord(ecdebitorio.toString(),RECORDOUT);
											lecdebitorio.add(ecdebitorio);
											trovato=true;
										}else{
											annoemissione=0;
											annocompetenza=0;
											for(Element tr:trs){
												List<Element> tds=tr.getAllElements("td");
												if(tds.isEmpty()) 
													continue;
												if(tds.size()<11) continue;
			                                    ecdebitorio=new EcDebitorio();
			                                    ecdebitorio.setRecordid(s);
												ecdebitorio.setInrecordid(rin);
			                                    ecdebitorio.setPosizioneid(fe.getPosizione().getMatricola());
			                                    ecdebitorio.setDettaglioposizione(fe.getPosizione().getDettaglio());
												ecdebitorio.setPagina(k+1);
			               					    ecdebitorio.setAnnoemissione(tds.get(0).getTextExtractor().toString().trim());
			                					ecdebitorio.setTiposoggetto(tds.get(1).getTextExtractor().toString().trim());
			                					ecdebitorio.setTipotributo(tds.get(2).getTextExtractor().toString().trim());
			                					ecdebitorio.setAnnocompetenza(tds.get(3).getTextExtractor().toString().trim());
			                					ecdebitorio.setReddito(tds.get(4).getTextExtractor().toString().trim());
			                					ecdebitorio.setImportodovuto(tds.get(5).getTextExtractor().toString().trim());
			                					ecdebitorio.setTotaleversato(tds.get(6).getTextExtractor().toString().trim());
			                    				ecdebitorio.setImportoresiduo(tds.get(7).getTextExtractor().toString().trim());
			                    				ecdebitorio.setSanzionisuomissioni(tds.get(8).getTextExtractor().toString().trim());
			                    				ecdebitorio.setSanzioniperritardo(tds.get(9).getTextExtractor().toString().trim());
			                    				ecdebitorio.setStato(tds.get(10).getTextExtractor().toString().trim());
			                    				// Example with datain 2013: emission 2013 with
			                    				// competence 2012 is dropped. Emission 2013 with a
			                    				// blank competence is kept, because the blank parses
			                    				// as 0 and that test is skipped.
			                    				if(datain!=0){
			                    					try {
			                    						annoemissione=Integer.parseInt(ecdebitorio.getAnnoemissione().trim());
													} catch (Throwable t) {
														annoemissione=0;
													}
			                    					try {
			                    						annocompetenza=Integer.parseInt(ecdebitorio.getAnnocompetenza().trim());
													} catch (Throwable t) {
														annocompetenza=0;
													}
			                    					if((annoemissione!=0) && (annoemissione!=datain)){
			                    						vi.videolog("Record scartato limite temporale");
			                    						continue;
			                    					}
			                    					if((annocompetenza!=0) && (annocompetenza!=datain)){
			                    						vi.videolog("Record scartato limite temporale");
			                    						continue;
			                    					}
			                    				}
			                    				ecdebitorio.setDisponibile();
			                    				if(RigaComando.debug)
			                    					System.out.println(ecdebitorio.toString());
			                    				// Set only for rows that pass both filters; filtered
			                    				// rows leave it as it was.
			                    				trovato=true;
			                    				wo.scrivirecord(ecdebitorio.toString(),RECORDOUT);
			                    				lecdebitorio.add(ecdebitorio);
											}
											// Used only when the next page fails to load, carrying
											// the page number k+1.
											ecdebitorio=new EcDebitorio();
											ecdebitorio.setRecordid(s);
											ecdebitorio.setInrecordid(rin);
											ecdebitorio.setPosizioneid(fe.getPosizione().getMatricola());
											ecdebitorio.setDettaglioposizione(fe.getPosizione().getDettaglio());
											if((numpagine>0) && k<=numpagine-1){
												if(RigaComando.debug)
													System.out.println("Pagina : "+k+"/"+numpagine);
												co.generaget(urlpagine.get(k));
												co.s.fullSequentialParse();
												e=ElementUty.getelement(co.s, "span", "class", "pagelinks");
												if(e!=null){
													k++;
													continue;
												}
												vi.videolog("Dati Estratto Conto Debitorio non disponibili per la posizione : "+fe.getDescrizione()+" pagina "+k);
												ecdebitorio.setPagina(k+1);
												wo.scrivirecord(ecdebitorio.toString(),RECORDOUT);
												lecdebitorio.add(ecdebitorio);
												trovato=true;
											}
										}
									}
								}else{
									vi.videolog("Dati Estratto Conto Debitorio non disponibili per la posizione : "+fe.getDescrizione());
									wo.scrivirecord(ecdebitorio.toString(),RECORDOUT);
									lecdebitorio.add(ecdebitorio);
									trovato=true;
								}
								// Written whenever no row was kept and no placeholder was written
								// in the loop, including when every row was outside the year limit.
								if(!trovato){
									ecdebitorio=new EcDebitorio();
									ecdebitorio.setRecordid(s);
									ecdebitorio.setInrecordid(rin);
									ecdebitorio.setPosizioneid(fe.getPosizione().getMatricola());
									ecdebitorio.setDettaglioposizione(fe.getPosizione().getDettaglio());
									wo.scrivirecord(ecdebitorio.toString(),RECORDOUT);
									lecdebitorio.add(ecdebitorio);
								}
								break;
							}
						}else{
							vi.videolog("Dati Estratto Conto Debitorio non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(ecdebitorio.toString(),RECORDOUT);
							lecdebitorio.add(ecdebitorio);
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Dati Estratto Conto Debitorio non disponibili per la posizione : "+fe.getDescrizione());
					wo.scrivirecord(ecdebitorio.toString(),RECORDOUT);
					lecdebitorio.add(ecdebitorio);
				}
			}
		}
		vi.setbarra(stato);
		return lecdebitorio;
	}
	
	/**
	 * Two phases per position. First, the COMUNICAZIONEBIDIMODELLIF24 page holds an iframe whose
	 * src leads to a tbContent table, and the rows that pass the filter are gathered as CbF24Row.
	 * Then each row's detail page is fetched for its status heading, PDF attachments and key/value
	 * table. Each row writes one line per saved attachment, or one line with none, then one line
	 * per detail pair.
	 */
	private static List<CombiF24> recuperacbf24(List<AnagraficaIn> cbf24s,TreeMap<String, FormEntity> f){
		/*
		 * Comunicazione Bidirezionale Dati F24
		 */
		List<CombiF24> lCombiF24=new ArrayList<CombiF24>();
		vi.settalabel("Comunicazione Bidirezionale F24");
		int stato=vi.getbarra();
		float inc=0;
		if(cbf24s.size()>0)
			inc=100.0F/cbf24s.size();
		int recn=0;
		String rin="";
		String s="";
		for(AnagraficaIn cbf24:cbf24s){
			recn++;
			vi.avanza(recn, inc);
			CombiF24 combif24e=new CombiF24();
			rin=cbf24.getInrecordid();
			s=cbf24.getCf();
			// Makes sure DELEGHERICEVUTE is selected before the delegant is set; the fetched
			// delegant map is discarded, and f is what impostadelegante receives.
			if(!co.ismenuselected(Link.DELEGHERICEVUTE)){
				String linka=null;
				if((linka=co.recuperalink(Link.DELEGHERICEVUTE))==null){
					TsException e=new TsException(TsException.eErrori.LINK_NOT_AVAILABLE);
					err=new Gerrori(e,classe);
					err.scrivierrore(rc.esito);
					System.exit(0);	
				}
				co.recuperadeleganti(linka,s, true);				
			}
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				combif24e.setRecordid(s);
				combif24e.setInrecordid(rin);
				wo.scrivirecord(combif24e.toString(), RECORDOUT);
				lCombiF24.add(combif24e);
				continue;
			}
			for(FormEntity fe : fepos){
				combif24e=new CombiF24();
				combif24e.setRecordid(s);
				combif24e.setInrecordid(rin);
				combif24e.setPosizioneid(fe.getPosizione().getMatricola());
				combif24e.setDettaglioposizione(fe.getPosizione().getDettaglio());
				co.impostaposizione(fe);
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				// A missing link writes the position placeholder; the message passed to videolog
				// is the bare descrizione with no cause.
				if((link=co.recuperalink(Link.COMUNICAZIONEBIDIMODELLIF24))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						Element iframe;
						// The list sits inside the comunicEpistIFrame page, so its src is fetched
						// as a second request. Each missing step writes the position placeholder,
						// and continue moves on to the next position.
						if((iframe=ElementUty.getelement(co.s, "iframe" , "id", "comunicEpistIFrame"))==null){
							vi.videolog("Comunicazione Bidirezionale Dati F24 non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(combif24e.toString(), RECORDOUT);
							lCombiF24.add(combif24e);
							continue;
						}
						ea.setelement(iframe);
						String iframeurl;
						if((iframeurl=ea.getattributo("src"))==null){
							vi.videolog("Comunicazione Bidirezionale Dati F24 non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(combif24e.toString(), RECORDOUT);
							lCombiF24.add(combif24e);
							continue;
						}
						iframeurl=ElementUty.normalizzarichiesta(co, iframeurl);
						co.generaget(iframeurl);
						co.s.fullSequentialParse();
						Element tabella;
						if((tabella=ElementUty.getelement(co.s, "table", "id", "tbContent"))==null){
							vi.videolog("Comunicazione Bidirezionale Dati F24 non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(combif24e.toString(), RECORDOUT);
							lCombiF24.add(combif24e);
							continue;
						}
						// Rows are chosen through getallelements on the id attribute; rows with
						// fewer than five cells are skipped.
						List<Element> trs=ElementUty.getallelements(tabella, "tr", "id", null);
						List<CbF24Row> elementi=new ArrayList<CbF24Row>();
						for(Element tr:trs){
							List<Element> tds=tr.getAllElements("td");
							if(tds.size()<5)
								continue;
						    /*
						     *  prima di proseguire controllo la data di invio comunicazione !!!
						     */
							String datainvio=tds.get(4).getTextExtractor().toString().trim();
							// The filter applies only when the record's data parses to a positive
							// number: the fifth cell minus its day and month, e.g. '10/04/2015'
							// giving 2015, must equal it. Data that does not parse, blank
							// included, lands in the catch, so that row writes the position
							// placeholder instead of being gathered.
							try{
								if(Integer.parseInt(cbf24.getData())>0){
									datainvio=datainvio.replaceAll("\\d+/\\d+/", "");
									int di=Integer.parseInt(datainvio);
									if(di!=Integer.parseInt(cbf24.getData())){
										vi.videolog("Record Scartato limite temporale");
										continue;
									}
								}
							}catch(Throwable t){
								vi.videolog("Errore conversione data per la posizione : "+fe.getDescrizione());
								wo.scrivirecord(combif24e.toString(), RECORDOUT);
								lCombiF24.add(combif24e);
								continue;
							}
							Element urldettaglio=null;
							String ud=null;
							if((urldettaglio=ElementUty.getelement(tds.get(0), "a", "href", null))!=null){
								ea.setelement(urldettaglio);
								ud=ea.getattributo("href");
								ud=ElementUty.normalizzarichiesta(co, ud);
							}
							CbF24Row cbf24r=new CbF24Row();
							// The id read through tr.getFirstElement is stored with the row and
							// reused in fallback PDF names.
							ea.setelement(tr.getFirstElement());
							cbf24r.setId(ea.getattributo("id"));
							cbf24r.setUrl(ud);
							String nominativo=tds.get(1).getTextExtractor().toString().trim();
							String tipologia =tds.get(2).getTextExtractor().toString().trim();
							String lavorazione=tds.get(3).getTextExtractor().toString().trim();
							datainvio=tds.get(4).getTextExtractor().toString().trim();
							cbf24r.setNominativo(nominativo);
							cbf24r.setTipologia(tipologia);
							cbf24r.setLavorazione(lavorazione);
							cbf24r.setDatainvio(datainvio);
							elementi.add(cbf24r);
						}
						// No row passed the filter: one placeholder line is written for the
						// position.
						if(elementi.isEmpty()){
							wo.scrivirecord(combif24e.toString(), RECORDOUT);
							lCombiF24.add(combif24e);
							continue;
						}
						Element supporto;
						for(CbF24Row cbf24row:elementi){
							combif24e=new CombiF24();
							combif24e.setRecordid(s);
							combif24e.setInrecordid(rin);
							combif24e.setPosizioneid(fe.getPosizione().getMatricola());
							combif24e.setDettaglioposizione(fe.getPosizione().getDettaglio());
							// Every line for a row carries the row's toString as dettagliolettera,
							// so the summary, attachment and detail lines can be matched to their
							// letter.
							combif24e.setDettagliolettera(cbf24row.toString());
							// A row without a detail link is written once, with the summary only.
							if(cbf24row.getUrl()==null){
								wo.scrivirecord(combif24e.toString(), RECORDOUT);
								lCombiF24.add(combif24e);
								continue;
							}
							co.generaget(cbf24row.getUrl());
							co.s.fullSequentialParse();
							Element datadiv=ElementUty.getelement(co.s, "div", "class", "ContainerDetail");
							if(datadiv==null){
								wo.scrivirecord(combif24e.toString(), RECORDOUT);
								lCombiF24.add(combif24e);
								continue;
							}
							// The h2 status is optional. The Lista Detail table is required, and
							// without it, or without rows in it, only the summary line is written.
							if((supporto=ElementUty.getelement(datadiv, "h2", "id", null))!=null)
								combif24e.setStatolettera(supporto.getTextExtractor().toString().trim());
							if((supporto=ElementUty.getelement(datadiv, "table", "class", "Lista Detail"))==null){
								wo.scrivirecord(combif24e.toString(), RECORDOUT);
								lCombiF24.add(combif24e);
								continue;
							}
							List<Element> data=supporto.getAllElements("tr");
							if(data.isEmpty()){
								wo.scrivirecord(combif24e.toString(), RECORDOUT);
								lCombiF24.add(combif24e);
								continue;
							}
							/*
							 * PROCESSO GLI ALLEGATI
							 */
							Element lblpdf=ElementUty.getelement(datadiv, "div", "id", "lblPdf");
							String nomefile="";
							// Marked available before the attachments, so the summary line and
							// every attachment line carry the flag.
							combif24e.setDisponibile();
							boolean trovato=false;
							if(lblpdf!=null){
								List<Element> hrefpdfl=ElementUty.getallelements(lblpdf, "a", "href", null);
								if(!hrefpdfl.isEmpty()){
									for(Element hrefpdf:hrefpdfl){
										ea.setelement(hrefpdf);
										// Each href is fetched, and a file is saved only when
										// co.entity is non-null. The name comes from
										// nomeallegato(co.cdfn) or, if that gives null, from
										// recordid_posizioneid_rowid.pdf. Each saved attachment
										// writes its own line with its file name.
										co.generaget(ElementUty.normalizzarichiesta(co, ea.getattributo("href")));
										nomefile=rc.dirtemp+File.separator;
										if(co.entity!=null){
											String nomecd=nomeallegato(co.cdfn);
											if(nomecd!=null)
												nomefile+=nomecd;
											else
												nomefile+=(combif24e.getRecordid()+"_"+combif24e.getPosizioneid()+"_"+cbf24row.getId()+".pdf");
											co.scrivifile(nomefile);
											combif24e.setPdffile(nomefile);
											wo.scrivirecord(combif24e.toString(), RECORDOUT);
											lCombiF24.add(combif24e);
											trovato=true;
										}
									}
								}
							}
							// If no attachment was saved, one summary line without a file is
							// written, so each row has at least one line before its details.
							if(!trovato){
								wo.scrivirecord(combif24e.toString(), RECORDOUT);
								lCombiF24.add(combif24e);
							}
							/*
							 * PROCESSO I DETTAGLI
							 */
							List<Element> colonne;
							// ele counts only rows with two or more cells: rows of 2, 1 and 3
							// cells get sottotipo 1 and 2, and the one-cell row writes nothing.
							int ele=0;
							for(Element row:data){
								combif24e=new CombiF24();
								combif24e.setRecordid(s);
								combif24e.setInrecordid(rin);
								combif24e.setPosizioneid(fe.getPosizione().getMatricola());
								combif24e.setDettaglioposizione(fe.getPosizione().getDettaglio());
								combif24e.setDettagliolettera(cbf24row.toString());
								combif24e.setDisponibile();
								colonne=row.getAllElements("td");
								if(colonne.size()>=2){
									ele++;
									combif24e.setSottotipo(ele);
									combif24e.setChiave(colonne.get(0).getTextExtractor().toString().trim());
									combif24e.setValore(colonne.get(1).getTextExtractor().toString().trim());
									wo.scrivirecord(combif24e.toString(), RECORDOUT);
									lCombiF24.add(combif24e);
								}
							}
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Comunicazione Bidirezionale Dati F24 : "+fe.getDescrizione());
					wo.scrivirecord(combif24e.toString(), RECORDOUT);
					lCombiF24.add(combif24e);
				}
			}
		}
		vi.setbarra(stato);
		return lCombiF24;
	}

	/**
	 * Paged walk over the COMUNICAZIONEBIDIMODELLIF2415 list, shaped like recuperadatif24 with
	 * these differences: the table must sit in the span's parent form, rows need seven cells, and
	 * the record's data filters by emission year. The link in each row's seventh cell leads to a
	 * page whose script holds the PDF address.
	 */
	private static List<F2415> recuperacbf2415(List<AnagraficaIn> cbf2415s,TreeMap<String, FormEntity> f){
		List<F2415> f2415s=new ArrayList<F2415>();
		Element e,e1,e2;
		int stato=vi.getbarra();
		float inc=0;
		if(cbf2415s.size()>0)
			inc=100.0F/cbf2415s.size();
		int recn=0;
		String s="";
		String rin="";
		for(AnagraficaIn af24:cbf2415s){
			recn++;
			vi.avanza(recn, inc);
			F2415 f24o=new F2415();
			s=af24.getCf();
			rin=af24.getInrecordid();
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				f24o.setRecordid(s);
				f24o.setInrecordid(rin);
				wo.scrivirecord(f24o.toString(), RECORDOUT);
				f2415s.add(f24o);
				continue;
			}
			for(FormEntity fe : fepos){
				f24o=new F2415();
				co.impostaposizione(fe);
				f24o.setRecordid(s);
				f24o.setInrecordid(rin);
				f24o.setPosizioneid(fe.getPosizione().getMatricola());
				f24o.setDettaglioposizione(fe.getPosizione().getDettaglio());
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				if((link=co.recuperalink(Link.COMUNICAZIONEBIDIMODELLIF2415))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						if((e=ElementUty.getelement(co.s, "span", "class", "pagelinks"))!=null){
							if(RigaComando.debug)
								System.out.println("-------> "+s+" "+(e.getAllElements("a").size()-2));
							int numpagine =e.getAllElements("a").size()-2;
						    /*
						     *     0  se non ci sono pagine aggiuntive
						     *   > 0  utilizza le pagine successive
						     */
							List<Element> eurlpagine=new ArrayList<Element>();
							List<String>  urlpagine=new ArrayList<String>();
							if(numpagine>0){
								eurlpagine=ElementUty.getallelements(e, "a","href",null,numpagine);
								for(Element ei:eurlpagine){
									ea.setelement(ei);
									urlpagine.add(ElementUty.normalizzaversamenti(co,ea.getattributo("href")));
								}
							}
							int k=0;
							while(true){
								if((e1=e.getParentElement())!=null && e1.getName().equals("form")){
									if((e2=ElementUty.getelement(e1, "table", "class", "tabellaCassetto"))==null){
										vi.videolog("Comunicazione Bidirezionale modello F24 > 06/2014 non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(f24o.toString(),RECORDOUT);
										f2415s.add(f24o);
										break;
									}
									List<Element> trs=e2.getAllElements("tr");
									if(trs.isEmpty()){
										vi.videolog("Comunicazione Bidirezionale modello F24 > 06/2014 non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(f24o.toString(),RECORDOUT);
										f2415s.add(f24o);
										break;
									}
									for(Element tr:trs){
										List<Element> tds=tr.getAllElements("td");
										if(tds.isEmpty()) continue;
										if(tds.size()<7) continue;
	                                    String datainvio=tds.get(3).getTextExtractor().toString().trim();
										try{
											if(Integer.parseInt(af24.getData())>0){
												// Day and month are removed and the first four
												// characters kept: '15/07/2014 10:30' becomes '2014
												// 10:30' and then '2014'. Record data or a cell that
												// does not parse writes an ids-only placeholder for
												// that row.
												datainvio=datainvio.replaceAll("\\d+/\\d+/", "").substring(0, 4);
												int di=Integer.parseInt(datainvio);
												if(di!=Integer.parseInt(af24.getData())){
													vi.videolog("Record Scartato limite temporale");
													continue;
												}
											}
										}catch(Throwable t){
											vi.videolog("Errore conversione data per la posizione : "+fe.getDescrizione());
											f24o=new F2415();
											f24o.setRecordid(s);
											f24o.setInrecordid(rin);
											f24o.setPosizioneid(fe.getPosizione().getMatricola().trim());
											f24o.setDettaglioposizione(fe.getPosizione().getDettaglio());
											wo.scrivirecord(f24o.toString(),RECORDOUT);
											f2415s.add(f24o);
											continue;
										}
										f24o=new F2415();
										f24o.setRecordid(s);
										f24o.setInrecordid(rin);
										f24o.setPosizioneid(fe.getPosizione().getMatricola().trim());
										f24o.setDettaglioposizione(fe.getPosizione().getDettaglio());
										f24o.setPagina(k+1);
										f24o.setSede(tds.get(0).getTextExtractor().toString().trim());
										f24o.setCodiceazienda(tds.get(1).getTextExtractor().toString().trim());
										f24o.setCodicefiscaletit(tds.get(2).getTextExtractor().toString().trim());
										f24o.setEmissione(tds.get(3).getTextExtractor().toString().trim());
										// Only digits, dots and commas are kept: '1.234,56 EUR'
										// becomes '1.234,56'.
										f24o.setImportoeuro(tds.get(4).getTextExtractor().toString().trim().replaceAll("[^\\d.,]", ""));

										Element pdflink;
										pdflink=ElementUty.getelement(tds.get(6), "a", "href", null);
										if(pdflink==null){
											wo.scrivirecord(f24o.toString(),RECORDOUT);
											f2415s.add(f24o);
											continue;
										}
										String urlpdf=pdflink.getAttributeValue("href");
										if(urlpdf==null){
											wo.scrivirecord(f24o.toString(),RECORDOUT);
											f2415s.add(f24o);
											continue;
										}
										urlpdf=ElementUty.normalizzarichiesta(co, urlpdf);
										// The name joins the tax code, the matricola, the office
										// and the emission cell. As in recuperadatif24, any slash
										// becomes "-", so no subdirectories are needed.
										String nomefile=rc.dirtemp+File.separator+
														(f24o.getRecordid()+"_"+
														fe.getPosizione().getMatricola().trim()+"_"+
														f24o.getSede()+"_"+
														f24o.getEmissione()).replaceAll("/", "-")+
														".pdf";
										
										// al massimo 3 tentativi per ricavare l'indirizzo del pdf dallo script della pagina
										int kurlpdf=3;
										// Each try fetches the page and takes the first script
										// containing window.open(urlpdf); in any letter case. It
										// removes line breaks, spaces and tabs, then keeps only
										// the text between the last =' and the following ';.
										// Example: var urlPdf='/x/a.pdf';window.open(urlPdf);
										// gives /x/a.pdf. A non-empty address is fetched and
										// saved, and the tries stop.
										while(kurlpdf>0){
											kurlpdf--;
											co.generaget(urlpdf);
											List<Element> scripts=co.s.getAllElements("script");
											String sscript=null;
											for(Element script : scripts){
												sscript=script.getContent().toString();
												if (sscript.toLowerCase().contains("window.open(urlpdf);")){
													sscript=sscript.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\\p{Blank}", "");
													sscript=sscript.replaceAll("^.+='", "");
													sscript=sscript.replaceAll("';.+$", "");
													if(sscript!=null && sscript.trim().length()>0){
														co.generaget(sscript);
														co.scrivifile(nomefile);
														f24o.setPdfdisponibile();
														f24o.setPdf(nomefile);
														kurlpdf=0;
														break;
													}
													// A matching script that yields an empty address
													// ends the scan of this page but not the tries; a
													// page with no matching script also leads to another
													// try.
													break;
												}
											}
										}
										// setDisponibile is applied whether or not a PDF was
										// saved; only setPdfdisponibile tells the two cases apart.
										f24o.setDisponibile();
										if(RigaComando.debug)
											System.out.println(f24o.toString());
										wo.scrivirecord(f24o.toString(), RECORDOUT);
										f2415s.add(f24o);
									}
									f24o=new F2415();
									f24o.setRecordid(s);
									f24o.setInrecordid(rin);
									f24o.setPosizioneid(fe.getPosizione().getMatricola().trim());
									f24o.setDettaglioposizione(fe.getPosizione().getDettaglio());
									if((numpagine>0) && k<=numpagine-1){
										if(RigaComando.debug)
											System.out.println("Pagina : "+k+"/"+numpagine);
										co.generaget(urlpagine.get(k));
										co.s.fullSequentialParse();
										e=ElementUty.getelement(co.s, "span", "class", "pagelinks");
										if(e!=null)
											k++;
										else{
											vi.videolog("Comunicazione Bidirezionale modello F24 > 06/2014 non disponibili per la posizione : "+fe.getDescrizione()+" pagina "+k);
											f24o.setPagina(k+1);
											wo.scrivirecord(f24o.toString(),RECORDOUT);
											f2415s.add(f24o);
											break;
										}
									}else
										break;
								}else{
									vi.videolog("Comunicazione Bidirezionale modello F24 > 06/2014 non disponibili per la posizione : "+fe.getDescrizione());
									wo.scrivirecord(f24o.toString(),RECORDOUT);
									f2415s.add(f24o);
									break;
								}
							}
						}else{
							vi.videolog("Comunicazione Bidirezionale modello F24 > 06/2014 non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(f24o.toString(),RECORDOUT);
							f2415s.add(f24o);
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Comunicazione Bidirezionale modello F24 > 06/2014 non disponibili per la posizione : "+fe.getDescrizione());
					wo.scrivirecord(f24o.toString(),RECORDOUT);
					f2415s.add(f24o);
				}
			}
		}
		vi.setbarra(stato);
		return f2415s;
	}
	
	/**
	 * For each position, reads the COMUNICAZIONEBIDIAVVISIBONARI2014 page and takes the rows with
	 * a class attribute inside the CircolariMessaggiForm form. It filters them by a year cut from
	 * the fourth cell and writes one CombiAb14 per kept row. When a PDF is reached through the
	 * sixth cell's link, it is saved and the row's line carries its name.
	 */
	private static List<CombiAb14> recuperacbab2014(List<AnagraficaIn> combiab,TreeMap<String, FormEntity> f){
		/*
		 * Comunicazione Bidirezionale Dati Avvisi Bonari
		 */
		List<CombiAb14> lCombiAb14=new ArrayList<CombiAb14>();
		vi.settalabel("Comunicazione Bidirezionale Avvisi Bonari");
		int stato=vi.getbarra();
		float inc=0;
		if(combiab.size()>0)
			inc=100.0F/combiab.size();
		int recn=0;
		String rin="";
		String s="";
		for(AnagraficaIn combiabin:combiab){
			recn++;
			vi.avanza(recn, inc);
			CombiAb14 combiabe14=new CombiAb14();
			rin=combiabin.getInrecordid();
			s=combiabin.getCf();
			if(!co.ismenuselected(Link.DELEGHERICEVUTE)){
				String linka=null;
				if((linka=co.recuperalink(Link.DELEGHERICEVUTE))==null){
					TsException e=new TsException(TsException.eErrori.LINK_NOT_AVAILABLE);
					err=new Gerrori(e,classe);
					err.scrivierrore(rc.esito);
					System.exit(0);	
				}
				co.recuperadeleganti(linka,s, true);				
			}
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				combiabe14.setRecordid(s);
				combiabe14.setInrecordid(rin);
				wo.scrivirecord(combiabe14.toString(), RECORDOUT);
				lCombiAb14.add(combiabe14);
				continue;
			}
			for(FormEntity fe : fepos){
				combiabe14=new CombiAb14();
				combiabe14.setRecordid(s);
				combiabe14.setInrecordid(rin);
				combiabe14.setPosizioneid(fe.getPosizione().getMatricola());
				combiabe14.setDettaglioposizione(fe.getPosizione().getDettaglio());
				co.impostaposizione(fe);
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				if((link=co.recuperalink(Link.COMUNICAZIONEBIDIAVVISIBONARI2014))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						Element tabella;
						if((tabella=ElementUty.getelement(co.s, "form" , "name", "CircolariMessaggiForm"))==null){
							vi.videolog("Comunicazione Bidirezionale Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(combiabe14.toString(), RECORDOUT);
							lCombiAb14.add(combiabe14);
							continue;
						}
						List<Element> trs=ElementUty.getallelements(tabella, "tr", "class", null);
						boolean uno=false;
						for(Element tr : trs){
							boolean trovato=false;
							List<Element> tds=tr.getAllElements("td");
							if(tds.size()<6)
								continue;
						    /*
						     *  prima di proseguire controllo la data di invio comunicazione !!!
						     */
							String datainvio=tds.get(3).getTextExtractor().toString().trim();
							// The year is cut from the fourth cell by position: the last six
							// characters, then their first four, e.g. 'AB12201499' gives '201499'
							// and then '2014'. A cell shorter than six characters throws outside
							// the inner try, reaches the outer catch and ends the run.
							datainvio=datainvio.substring(datainvio.length()-6).substring(0, 4);
							
							try{
								if(Integer.parseInt(combiabin.getData())>0){
									datainvio=datainvio.replaceAll("\\d+/\\d+/", "");
									int di=Integer.parseInt(datainvio);
									if(di!=Integer.parseInt(combiabin.getData())){
										vi.videolog("Record Scartato limite temporale");
										continue;
									}
								}
							}catch(Throwable t){
								vi.videolog("Errore conversione data per la posizione : "+fe.getDescrizione());
								combiabe14=new CombiAb14();
								combiabe14.setRecordid(s);
								combiabe14.setInrecordid(rin);
								combiabe14.setPosizioneid(fe.getPosizione().getMatricola());
								combiabe14.setDettaglioposizione(fe.getPosizione().getDettaglio());
								wo.scrivirecord(combiabe14.toString(), RECORDOUT);
								lCombiAb14.add(combiabe14);
								continue;
							}
							
							// uno records that at least one row passed the filter. If none did,
							// the line written after the loop is combiabe14 as it stands: the
							// position placeholder, or the last object built in the date-error
							// branch.
							uno=true;
							Element urlpdf=null;
							String updf=null;
							if((urlpdf=ElementUty.getelement(tds.get(5), "a", "href", null))!=null){
								ea.setelement(urlpdf);
								updf=ea.getattributo("href");
								updf=ElementUty.normalizzarichiesta(co, updf);
							}
							combiabe14=new CombiAb14();
							combiabe14.setRecordid(s);
							combiabe14.setInrecordid(rin);
							combiabe14.setPosizioneid(fe.getPosizione().getMatricola());
							combiabe14.setDettaglioposizione(fe.getPosizione().getDettaglio());
							combiabe14.setSede(tds.get(0).getTextExtractor().toString().trim());
							combiabe14.setCodazie(tds.get(1).getTextExtractor().toString().trim());
							combiabe14.setCodfistit(tds.get(2).getTextExtractor().toString().trim());
							combiabe14.setNumeroavviso(tds.get(3).getTextExtractor().toString().trim());
							// Text from the first whitespace on is dropped: '150,00 euro' becomes
							// '150,00'.
							combiabe14.setImporto(tds.get(4).getTextExtractor().toString().trim().replaceAll("\\s.+$", ""));
							combiabe14.setDisponibile();
							if(updf!=null){
								String nomefile=rc.dirtemp+File.separator;
								// al massimo 3 tentativi per ricavare l'indirizzo del pdf dallo script della pagina
								int kurlpdf=3;
								while(kurlpdf>0){
									kurlpdf--;
									co.generaget(updf);
									// A null co.s ends the tries at once.
									if(co.s!=null){
										List<Element> scripts=co.s.getAllElements("script");
										String sscript=null;
										for(Element script : scripts){
											sscript=script.getContent().toString();
											if (sscript.toLowerCase().contains("window.open(urlpdf);")){
												sscript=sscript.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\\p{Blank}", "");
												sscript=sscript.replaceAll("^.+='", "");
												sscript=sscript.replaceAll("';.+$", "");
												if(sscript!=null && sscript.trim().length()>0){
													co.generaget(sscript);
													kurlpdf=0;
													break;
												}
												break;
											}
										}
									}else
										kurlpdf=0;
								}

								// Whether a file is saved depends only on co.entity after the last
								// fetch. Its name comes from nomeallegato(co.cdfn) or falls back
								// to recordid_posizione_numeroavviso.pdf.
								if(co.entity!=null){
									String nomecd=nomeallegato(co.cdfn);
									if(nomecd!=null)
										nomefile+=nomecd;
									else
										nomefile+=(combiabe14.getRecordid()+"_"
												+combiabe14.getPosizioneid().trim()+"_"
												+combiabe14.getNumeroavviso().trim()+".pdf");
									co.scrivifile(nomefile);
									combiabe14.setPdffile(nomefile);
									wo.scrivirecord(combiabe14.toString(), RECORDOUT);
									lCombiAb14.add(combiabe14);
									trovato=true;
								}
							}
							// A row with no link, or with no saved file, still writes one line
							// carrying its summary cells and setDisponibile.
							if(!trovato){
								wo.scrivirecord(combiabe14.toString(), RECORDOUT);
								lCombiAb14.add(combiabe14);
							}
						}
						if(!uno){
							wo.scrivirecord(combiabe14.toString(), RECORDOUT);
							lCombiAb14.add(combiabe14);
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Comunicazione Bidirezionale Avvisi Bonari : "+fe.getDescrizione());
					wo.scrivirecord(combiabe14.toString(), RECORDOUT);
					lCombiAb14.add(combiabe14);
				}
			}
		}
		vi.setbarra(stato);
		return lCombiAb14;
	}
	
	
	
	/**
	 * Same two-phase flow as recuperacbf24, on the COMUNICAZIONEBIDIAVVISIBONARI link and writing
	 * CombiAb records. The iframe, tbContent, filter, attachment and detail steps match that
	 * method step by step, CbF24Row included, so a change to one has a counterpart in the other.
	 */
	private static List<CombiAb> recuperacbab(List<AnagraficaIn> combiab,TreeMap<String, FormEntity> f){
		/*
		 * Comunicazione Bidirezionale Dati Avvisi Bonari
		 */
		List<CombiAb> lCombiAb=new ArrayList<CombiAb>();
		vi.settalabel("Comunicazione Bidirezionale Avvisi Bonari");
		int stato=vi.getbarra();
		float inc=0;
		if(combiab.size()>0)
			inc=100.0F/combiab.size();
		int recn=0;
		String rin="";
		String s="";
		for(AnagraficaIn combiabin:combiab){
			recn++;
			vi.avanza(recn, inc);
			CombiAb combiabe=new CombiAb();
			rin=combiabin.getInrecordid();
			s=combiabin.getCf();
			// Makes sure the delegants menu is active before the delegant is selected; the fetched
			// list is discarded and f is what impostadelegante receives.
			if(!co.ismenuselected(Link.DELEGHERICEVUTE)){
				String linka=null;
				if((linka=co.recuperalink(Link.DELEGHERICEVUTE))==null){
					TsException e=new TsException(TsException.eErrori.LINK_NOT_AVAILABLE);
					err=new Gerrori(e,classe);
					err.scrivierrore(rc.esito);
					System.exit(0);	
				}
				co.recuperadeleganti(linka,s, true);				
			}
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				combiabe.setRecordid(s);
				combiabe.setInrecordid(rin);
				wo.scrivirecord(combiabe.toString(), RECORDOUT);
				lCombiAb.add(combiabe);
				continue;
			}
			for(FormEntity fe : fepos){
				combiabe=new CombiAb();
				combiabe.setRecordid(s);
				combiabe.setInrecordid(rin);
				combiabe.setPosizioneid(fe.getPosizione().getMatricola());
				combiabe.setDettaglioposizione(fe.getPosizione().getDettaglio());
				co.impostaposizione(fe);
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				if((link=co.recuperalink(Link.COMUNICAZIONEBIDIAVVISIBONARI))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						Element iframe;
						if((iframe=ElementUty.getelement(co.s, "iframe" , "id", "comunicEpistIFrame"))==null){
							vi.videolog("Comunicazione Bidirezionale Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(combiabe.toString(), RECORDOUT);
							lCombiAb.add(combiabe);
							continue;
						}
						ea.setelement(iframe);
						String iframeurl;
						if((iframeurl=ea.getattributo("src"))==null){
							vi.videolog("Comunicazione Bidirezionale Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(combiabe.toString(), RECORDOUT);
							lCombiAb.add(combiabe);
							continue;
						}
						iframeurl=ElementUty.normalizzarichiesta(co, iframeurl);
						co.generaget(iframeurl);
						co.s.fullSequentialParse();
						Element tabella;
						if((tabella=ElementUty.getelement(co.s, "table", "id", "tbContent"))==null){
							vi.videolog("Comunicazione Bidirezionale Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(combiabe.toString(), RECORDOUT);
							lCombiAb.add(combiabe);
							continue;
						}
						List<Element> trs=ElementUty.getallelements(tabella, "tr", "id", null);
						List<CbF24Row> elementi=new ArrayList<CbF24Row>();
						for(Element tr:trs){
							List<Element> tds=tr.getAllElements("td");
							if(tds.size()<5)
								continue;
						    /*
						     *  prima di proseguire controllo la data di invio comunicazione !!!
						     */
							String datainvio=tds.get(4).getTextExtractor().toString().trim();
							// Year filter on the fifth cell as in recuperacbf24: '03/11/2014'
							// gives 2014, compared with the record's data when that data is
							// positive.
							try{
								if(Integer.parseInt(combiabin.getData())>0){
									datainvio=datainvio.replaceAll("\\d+/\\d+/", "");
									int di=Integer.parseInt(datainvio);
									if(di!=Integer.parseInt(combiabin.getData())){
										vi.videolog("Record Scartato limite temporale");
										continue;
									}
								}
							}catch(Throwable t){
								vi.videolog("Errore conversione data per la posizione : "+fe.getDescrizione());
								wo.scrivirecord(combiabe.toString(), RECORDOUT);
								lCombiAb.add(combiabe);
								continue;
							}
							Element urldettaglio=null;
							String ud=null;
							if((urldettaglio=ElementUty.getelement(tds.get(0), "a", "href", null))!=null){
								ea.setelement(urldettaglio);
								ud=ea.getattributo("href");
								ud=ElementUty.normalizzarichiesta(co, ud);
							}
							CbF24Row cbf24r=new CbF24Row();
							ea.setelement(tr.getFirstElement());
							cbf24r.setId(ea.getattributo("id"));
							cbf24r.setUrl(ud);
							String nominativo=tds.get(1).getTextExtractor().toString().trim();
							String tipologia =tds.get(2).getTextExtractor().toString().trim();
							String lavorazione=tds.get(3).getTextExtractor().toString().trim();
							datainvio=tds.get(4).getTextExtractor().toString().trim();
							cbf24r.setNominativo(nominativo);
							cbf24r.setTipologia(tipologia);
							cbf24r.setLavorazione(lavorazione);
							cbf24r.setDatainvio(datainvio);
							elementi.add(cbf24r);
						}
						if(elementi.isEmpty()){
							wo.scrivirecord(combiabe.toString(), RECORDOUT);
							lCombiAb.add(combiabe);
							continue;
						}
						Element supporto;
						// Each kept row gets its own summary, attachment and detail lines; a row
						// whose detail page lacks ContainerDetail writes only the summary.
						for(CbF24Row cbf24row:elementi){
							combiabe=new CombiAb();
							combiabe.setRecordid(s);
							combiabe.setInrecordid(rin);
							combiabe.setPosizioneid(fe.getPosizione().getMatricola());
							combiabe.setDettaglioposizione(fe.getPosizione().getDettaglio());
							combiabe.setDettagliolettera(cbf24row.toString());
							if(cbf24row.getUrl()==null){
								wo.scrivirecord(combiabe.toString(), RECORDOUT);
								lCombiAb.add(combiabe);
								continue;
							}
							co.generaget(cbf24row.getUrl());
							co.s.fullSequentialParse();
							Element datadiv=ElementUty.getelement(co.s, "div", "class", "ContainerDetail");
							if(datadiv==null){
								wo.scrivirecord(combiabe.toString(), RECORDOUT);
								lCombiAb.add(combiabe);
								continue;
							}
							if((supporto=ElementUty.getelement(datadiv, "h2", "id", null))!=null)
								combiabe.setStatolettera(supporto.getTextExtractor().toString().trim());
							if((supporto=ElementUty.getelement(datadiv, "table", "class", "Lista Detail"))==null){
								wo.scrivirecord(combiabe.toString(), RECORDOUT);
								lCombiAb.add(combiabe);
								continue;
							}
							List<Element> data=supporto.getAllElements("tr");
							if(data.isEmpty()){
								wo.scrivirecord(combiabe.toString(), RECORDOUT);
								lCombiAb.add(combiabe);
								continue;
							}
							/*
							 * PROCESSO GLI ALLEGATI
							 */
							Element lblpdf=ElementUty.getelement(datadiv, "div", "id", "lblPdf");
							String nomefile="";
							combiabe.setDisponibile();
							boolean trovato=false;
							if(lblpdf!=null){
								List<Element> hrefpdfl=ElementUty.getallelements(lblpdf, "a", "href", null);
								if(!hrefpdfl.isEmpty()){
									for(Element hrefpdf:hrefpdfl){
										ea.setelement(hrefpdf);
										co.generaget(ElementUty.normalizzarichiesta(co, ea.getattributo("href")));
										nomefile=rc.dirtemp+File.separator;
										if(co.entity!=null){
											String nomecd=nomeallegato(co.cdfn);
											if(nomecd!=null)
												nomefile+=nomecd;
											else
												nomefile+=(combiabe.getRecordid()+"_"+combiabe.getPosizioneid()+"_"+cbf24row.getId()+".pdf");
											co.scrivifile(nomefile);
											combiabe.setPdffile(nomefile);
											wo.scrivirecord(combiabe.toString(), RECORDOUT);
											lCombiAb.add(combiabe);
											trovato=true;
										}
									}
								}
							}
							if(!trovato){
								wo.scrivirecord(combiabe.toString(), RECORDOUT);
								lCombiAb.add(combiabe);
							}
							/*
							 * PROCESSO I DETTAGLI
							 */
							List<Element> colonne;
							int ele=0;
							for(Element row:data){
								combiabe=new CombiAb();
								combiabe.setRecordid(s);
								combiabe.setInrecordid(rin);
								combiabe.setPosizioneid(fe.getPosizione().getMatricola());
								combiabe.setDettaglioposizione(fe.getPosizione().getDettaglio());
								combiabe.setDettagliolettera(cbf24row.toString());
								combiabe.setDisponibile();
								colonne=row.getAllElements("td");
								if(colonne.size()>=2){
									ele++;
									// sottotipo starts again at 1 for each letter, because ele is
									// reset per row of elementi.
									combiabe.setSottotipo(ele);
									combiabe.setChiave(colonne.get(0).getTextExtractor().toString().trim());
									combiabe.setValore(colonne.get(1).getTextExtractor().toString().trim());
									wo.scrivirecord(combiabe.toString(), RECORDOUT);
									lCombiAb.add(combiabe);
								}
							}
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Comunicazione Bidirezionale Avvisi Bonari : "+fe.getDescrizione());
					wo.scrivirecord(combiabe.toString(), RECORDOUT);
					lCombiAb.add(combiabe);
				}
			}
		}
		vi.setbarra(stato);
		return lCombiAb;
	}

	/**
	 * Paged walk over each position's POSIZIONEASSICURATIVAAVVISIBONARI list. Each row with at
	 * least four cells that passes a year filter on its code gets its summary cells, then its
	 * detail page, whose three riga10 tables supply the amounts. The record is written as soon as
	 * any detail step is missing, so records can be partly filled, and only fully read ones carry
	 * setDisponibile.
	 */
	private static List<PosAssAb> recuperapaab(List<AnagraficaIn> paab,TreeMap<String, FormEntity> f){
		List<PosAssAb> lposassab=new ArrayList<PosAssAb>();
		vi.settalabel("Posizione Assicurativa Avvisi Bonari");
		int stato=vi.getbarra();
		float inc=0;
		if(paab.size()>0)
			inc=100.0F/paab.size();
		int recn=0;
		String rin="";
		String s="";
		for(AnagraficaIn paabin:paab){
			recn++;
			vi.avanza(recn, inc);
			PosAssAb posasse=new PosAssAb();
			rin=paabin.getInrecordid();
			s=paabin.getCf();
			if(!co.ismenuselected(Link.DELEGHERICEVUTE)){
				String linka=null;
				if((linka=co.recuperalink(Link.DELEGHERICEVUTE))==null){
					TsException e=new TsException(TsException.eErrori.LINK_NOT_AVAILABLE);
					err=new Gerrori(e,classe);
					err.scrivierrore(rc.esito);
					System.exit(0);	
				}
				co.recuperadeleganti(linka,s, true);				
			}
			List<FormEntity> fepos=co.impostadelegante(s, f.get(s));
			if(co.fatal)
				System.exit(0);
			if(fepos.isEmpty()){
				vi.videolog("Impossibile recuperare posizioni per il delegante : "+s);
				posasse.setRecordid(s);
				posasse.setInrecordid(rin);
				wo.scrivirecord(posasse.toString(), RECORDOUT);
				lposassab.add(posasse);
				continue;
			}
			for(FormEntity fe : fepos){
				posasse=new PosAssAb();
				posasse.setRecordid(s);
				posasse.setInrecordid(rin);
				posasse.setPosizioneid(fe.getPosizione().getMatricola());
				posasse.setDettaglioposizione(fe.getPosizione().getDettaglio());
				co.impostaposizione(fe);
				if(co.fatal){
					vi.videolog("Errore impostazione posizione : "+fe.getDescrizione());
					System.exit(0);
				}
				String link=null;
				if((link=co.recuperalink(Link.POSIZIONEASSICURATIVAAVVISIBONARI))!=null){
					try{
						co.generaget(link);
						co.s.fullSequentialParse();
						ElementAttr ea=new ElementAttr();
						Element e;
						if((e=ElementUty.getelement(co.s, "span", "class", "pagelinks"))!=null){
							if(RigaComando.debug)
								System.out.println("-------> "+s+" "+(e.getAllElements("a").size()-2));
							int numpagine =e.getAllElements("a").size()-2;
						    /*
						     *     0  se non ci sono pagine aggiuntive
						     *   > 0  utilizza le pagine successive
						     */
							List<Element> eurlpagine=new ArrayList<Element>();
							List<String>  urlpagine=new ArrayList<String>();
							if(numpagine>0){
								eurlpagine=ElementUty.getallelements(e, "a","href",null,numpagine);
								for(Element ei:eurlpagine){
									ea.setelement(ei);
									urlpagine.add(ElementUty.normalizzaversamenti(co,ea.getattributo("href")));
								}
							}
							int k=0;
							Element e1;
							Element e2;
							Element e3;
							boolean uno=false;
							while(true){
								if((e1=e.getParentElement())!=null && e1.getName().equals("div")){
									if((e2=ElementUty.getelement(e1, "table", "class", "tabellaCassetto"))==null){
										vi.videolog("Dati Posizione Assicurativa Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
										wo.scrivirecord(posasse.toString(),RECORDOUT);
										lposassab.add(posasse);
										uno=true;
									}else{
										List<Element> trs=e2.getAllElements("tr");
										if(trs.isEmpty()){
											vi.videolog("Dati Posizione Assicurativa Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
											wo.scrivirecord(posasse.toString(),RECORDOUT);
											lposassab.add(posasse);
											uno=true;
										}else{
											for(Element tr:trs){
												List<Element> tds=tr.getAllElements("td");
												if(tds.isEmpty()) continue;
												if(tds.size()<4) continue;
			                                    posasse=new PosAssAb();
			                                    posasse.setRecordid(s);
												posasse.setInrecordid(rin);
			                                    posasse.setPosizioneid(fe.getPosizione().getMatricola());
			                                    posasse.setDettaglioposizione(fe.getPosizione().getDettaglio());
												posasse.setPagina(k+1);
			                                    /*
			                                     *  prima di proseguire controllo la data di invio comunicazione !!!
			                                     */
												String datainvio=tds.get(0).getTextExtractor().toString().trim();
												try{
													if(Integer.parseInt(paabin.getData())>0){
														// Non-digits are removed and the first four digits
														// taken: '2013/00045' gives '201300045' and then
														// 2013. A code with fewer than four digits throws,
														// lands in the catch and writes the record as filled
														// so far.
														datainvio=datainvio.replaceAll("\\D+", "");
														datainvio=datainvio.substring(0, 4);
														int di=Integer.parseInt(datainvio);
														if(di!=Integer.parseInt(paabin.getData())){
															vi.videolog("Record Scartato limite temporale");
															continue;
														}
													}
												}catch(Throwable t){
													vi.videolog("Errore conversione data per la posizione : "+fe.getDescrizione());
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
													uno=true;
													continue;
												}

												// Set once the row passes the filter, so every later
												// path writes a line for this row and the uno test
												// after the loop adds nothing.
												uno=true;
												posasse.setCodice         (tds.get(0).getTextExtractor().toString().trim());
			                					posasse.setSedeemissione  (tds.get(1).getTextExtractor().toString().trim());
			                					posasse.setStato          (tds.get(2).getTextExtractor().toString().trim());
			                					posasse.setTipo           (tds.get(3).getTextExtractor().toString().trim());
			                					if((e3=ElementUty.getelement(tds.get(0), "a", "href", null))==null){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					ea.setelement(e3);
			                					String linkdettaglio;
			                					if((linkdettaglio=ea.getattributo("href"))==null){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					// The list span in e and the hrefs in urlpagine were
			                					// taken before this fetch, so reading the detail
			                					// page does not disturb the page stepping below.
			                					co.generaget(ElementUty.normalizzarichiesta(co, linkdettaglio));
			                					co.s.fullSequentialParse();
			                					
			                					Element tdmanager;
			                					if((tdmanager=ElementUty.getelement(co.s, "td", "class", "layout-manager"))==null){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					// At least three tables are needed. The checks below
			                					// fix their layout: table 0 must have three rows,
			                					// table 1 four and table 2 two.
			                					List<Element> tabelledati=ElementUty.getallelements(tdmanager, "table", "class", "riga10", 3);
			                					if(tabelledati.size()<3){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					List<Element> trtb0=tabelledati.get(0).getAllElements("tr");
			                					List<Element> trtb1=tabelledati.get(1).getAllElements("tr");
			                					List<Element> trtb2=tabelledati.get(2).getAllElements("tr");
			                					if(!(trtb0.size()>=3 && trtb1.size()>=4 && trtb2.size()>=2)){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					List<Element> tdappo;
			                					tdappo=trtb0.get(0).getAllElements("td");
			                					if(tdappo.size()<2){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					// Row 0 of table 0 gives the office code and
			                					// emission office; row 1 gives, in its first cell,
			                					// the date the notice was sent.
			                					posasse.setDetcodicesede(tdappo.get(0).getTextExtractor().toString().trim());
			                					posasse.setDetsedeemissione(tdappo.get(1).getTextExtractor().toString().trim());
			                					
			                					tdappo=trtb0.get(1).getAllElements("td");
			                					if(tdappo.size()<1){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					posasse.setDetdatainvioavviso(tdappo.get(0).getTextExtractor().toString().trim());
			                					// Rows 2 and 3 of table 1 hold four amounts each:
			                					// issued and defined contributions and sanctions,
			                					// first for omissions and then for late payment.
			                					tdappo=trtb1.get(2).getAllElements("td");
			                					if(tdappo.size()<4){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					posasse.setContributiomessiavvisoemesso(tdappo.get(0).getTextExtractor().toString().trim());
			                					posasse.setSanzioniomessiavvisoemesso  (tdappo.get(1).getTextExtractor().toString().trim());
			                					posasse.setContributiomessiavvisodefinito(tdappo.get(2).getTextExtractor().toString().trim());
			                					posasse.setSanzioniomessiavvisodefinito  (tdappo.get(3).getTextExtractor().toString().trim());
			                					tdappo=trtb1.get(3).getAllElements("td");
			                					if(tdappo.size()<4){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					posasse.setContributiinritardoavvisoemesso(tdappo.get(0).getTextExtractor().toString().trim());
			                					posasse.setSanzioniinritardoavvisoemesso  (tdappo.get(1).getTextExtractor().toString().trim());
			                					posasse.setContributiinritardoavvisodefinito(tdappo.get(2).getTextExtractor().toString().trim());
			                					posasse.setSanzioniinritardoavvisodefinito  (tdappo.get(3).getTextExtractor().toString().trim());
			                					tdappo=trtb2.get(0).getAllElements("td");
			                					if(tdappo.size()<2){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					// Row 0 of table 2 needs two cells though only the
			                					// first is read; row 1 gives the paid and credited
			                					// amounts.
			                					posasse.setTotaleavvisobonario(tdappo.get(0).getTextExtractor().toString().trim());
			                					tdappo=trtb2.get(1).getAllElements("td");
			                					if(tdappo.size()<2){
													wo.scrivirecord(posasse.toString(),RECORDOUT);
													lposassab.add(posasse);
			                						continue;
			                					}
			                					posasse.setImportoversato     (tdappo.get(0).getTextExtractor().toString().trim());
			                					posasse.setImportoaccreditato  (tdappo.get(1).getTextExtractor().toString().trim());
			                					posasse.setDisponibile();
			                					if(RigaComando.debug)
			                						System.out.println(posasse.toString());
			                					wo.scrivirecord(posasse.toString(),RECORDOUT);
			                					lposassab.add(posasse);
											}
											// Object written only when the next page fails to
											// load, with page number k+1.
											posasse=new PosAssAb();
											posasse.setRecordid(s);
											posasse.setInrecordid(rin);
			                                posasse.setPosizioneid(fe.getPosizione().getMatricola());
			                                posasse.setDettaglioposizione(fe.getPosizione().getDettaglio());
											if((numpagine>0) && k<=numpagine-1){
												if(RigaComando.debug)
													System.out.println("Pagina : "+k+"/"+numpagine);
												co.generaget(urlpagine.get(k));
												co.s.fullSequentialParse();
												e=ElementUty.getelement(co.s, "span", "class", "pagelinks");
												if(e!=null){
													k++;
													continue;
												}
												vi.videolog("Dati Posizione Assicurativa Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione()+" pagina "+k);
												posasse.setPagina(k+1);
												wo.scrivirecord(posasse.toString(),RECORDOUT);
												lposassab.add(posasse);
												uno=true;
											}
										}
									}
								}else{
									vi.videolog("Dati Posizione Assicurativa Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
									wo.scrivirecord(posasse.toString(),RECORDOUT);
									lposassab.add(posasse);
									uno=true;
								}
								// Runs on every exit. The missing-table branches above already
								// wrote a placeholder and set uno, so no second line is written.
								if(!uno){
									wo.scrivirecord(posasse.toString(), RECORDOUT);
									lposassab.add(posasse);
								}
								break;
							}
						}else{
							vi.videolog("Dati Posizione Assicurativa Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
							wo.scrivirecord(posasse.toString(),RECORDOUT);
							lposassab.add(posasse);
						}
					}catch(Throwable t){
						err=new Gerrori(t,classe);
						err.scrivierrore(rc.esito);
						co.spegni();
						System.exit(0);
					}
				}else{
					vi.videolog("Dati Posizione Assicurativa Avvisi Bonari non disponibili per la posizione : "+fe.getDescrizione());
					wo.scrivirecord(posasse.toString(),RECORDOUT);
					lposassab.add(posasse);
				}
			}
		}
		vi.setbarra(stato);
		return lposassab;
	}	
	
	/**
	 * For each input record whose tax code is not yet a key of li, calls recuperadeleganti for
	 * that code and merges the result into li. Because li grows as it goes, a tax code repeated
	 * within or across lists is looked up once; a fatal result stops the run.
	 */
	private static void recuperatroppedeleghe(TreeMap<String, FormEntity> li,List<AnagraficaIn> anagrafica,String link){
		for(AnagraficaIn an:anagrafica){
			if(li.containsKey(an.getCf()))
				continue;
			TreeMap<String, FormEntity> recuperadeleganti = co.recuperadeleganti(link,an.getCf(), true);
			if(co.fatal)
				System.exit(0);
			li.putAll(recuperadeleganti);
		}
	}
	
	/**
	 * Keeps, in input order, the records whose tax code is in chiavi. Each other record goes to
	 * videolog and is written as one line: NODE, the record text left-aligned in at least 24
	 * characters, then tipor in at least 4. 'XYZ' with ANAG gives NODE, XYZ, 21 spaces, ANAG;
	 * longer text is not cut by the format.
	 */
	private static List<AnagraficaIn> controllaingressodeleganti(List<AnagraficaIn> anagrafica,List<String> chiavi,String tipor){
		List<AnagraficaIn> ritorno=new ArrayList<AnagraficaIn>();
		for(AnagraficaIn an:anagrafica){
			// chiavi is a List, so each contains call scans it; n records against m delegants cost
			// about n times m string compares.
			if(chiavi.contains(an.getCf()))
				ritorno.add(an);
			else{
				/*
				 *  scrivo ouput nel formato
				 *  NODE + record di input su 24 caratteri + 4 caratteri tipo file
				 */
				
				vi.videolog("Delegante non valido : "+an.getCf());
				wo.scrivirecord(String.format("NODE%-24s%-4s", an.toString(), tipor),RECORDOUT);
			}
		}
		return ritorno;
	}
	
	/**
	 * Returns the records of primo whose toString matches no record of secondo, in order, and
	 * sends each dropped one to videolog. Repeats inside primo are all kept, and secondo is not
	 * changed. Example: primo A, B, A with secondo B gives A, A.
	 */
	private static List<AnagraficaIn> controlladuplicati(List<AnagraficaIn> primo,List<AnagraficaIn> secondo){
		List<AnagraficaIn> ritorno=new ArrayList<AnagraficaIn>();
		String elemento="";
		boolean inserisci=true;
		for(AnagraficaIn f24n:primo){
			elemento=f24n.toString();
			inserisci=true;
			for(AnagraficaIn f24s:secondo){
				if(f24s.toString().equals(elemento)){
					inserisci=false;
					break;
				}
			}
			if(inserisci)
				ritorno.add(f24n);
			else
				vi.videolog("Duplicazione record : "+f24n.getCf());
		}
		return ritorno;
	}
	
	/**
	 * Appends to paab each cbab record whose toString it does not hold yet, changing the list
	 * passed in. When paab starts empty all of cbab is copied as is, repeats included. Otherwise
	 * the check also sees records appended earlier in this loop, so a repeat within cbab is added
	 * once. Example: paab empty and cbab A, A give A, A; paab B and cbab A, A give B, A.
	 */
	private static void controllacoerenzaab(List<AnagraficaIn> cbab,List<AnagraficaIn> paab){
		/*
		 * aggiungo a paab i record di cbab non ancora presenti
		 */
		boolean inserisci=true;
		if(paab.isEmpty()){
			paab.addAll(cbab);
			return;
		}
		
		for(AnagraficaIn cbi:cbab){
			inserisci=true;
			for(AnagraficaIn pai:paab){
				if(pai.toString().equals(cbi.toString())){
					inserisci=false;
					break;
				}
			}
			if(inserisci)
				paab.add(cbi);
		}
	}
	
	private static String nomeallegato(String cdfn){
		/*
		 * ricavo il solo nome del file indicato dal server, senza percorso
		 */
		if(cdfn==null)
			return null;
		// Reduces the name to its last path segment, so the attachment lands directly in dirtemp.
		// Backslashes become slashes first, so 'C:\tmp\a.pdf' and '../x/a.pdf' both give 'a.pdf'.
		String nome=new File(cdfn.replace('\\', '/')).getName().trim();
		// An empty result, '.' or '..' returns null like a null input; callers then build their
		// own file name.
		if(nome.length()==0 || nome.equals(".") || nome.equals(".."))
			return null;
		return nome;
	}
}
