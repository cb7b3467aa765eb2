/*
 * Holds one company's submission: its folder and folder name, label, fold number, identifier and
 * the list of selected envelopes. Only the two-argument constructor sets anything; every other
 * field is filled through setters.
 */
package mellemex;

import java.io.File;
import java.util.ArrayList;

/**
 * Entreprise ayant déposé un pli, avec ses enveloppes sélectionnées
 */
public class Entreprises
{
	private File dossier;
	private String libelle;
	private String nomDossier;
	private String numPli;
	private Integer IDE;
	private ArrayList<Enveloppe> enveloppes;

	public Entreprises(String nomDossier, File dossier)
	{
		this.nomDossier = nomDossier;
		this.dossier = dossier;
	}

	public Entreprises()
	{
	}

	public void setNumPli(String numPli)
	{
		this.numPli = numPli;
	}

	public void setIDE(Integer IDE)
	{
		this.IDE = IDE;
	}

	public void setNomDossier(String nomDossier)
	{
		this.nomDossier = nomDossier;
	}

	public void setDossier(File dossier)
	{
		this.dossier = dossier;
	}

	public void setLibelle(String libelle)
	{
		this.libelle = libelle;
	}

	public void setEnveloppes(ArrayList<Enveloppe> enveloppes)
	{
		this.enveloppes = enveloppes;
	}

	public String getLibelle()
	{
		return libelle;
	}

	public String getNumPli()
	{
		return numPli;
	}

	public File getDossier()
	{
		return dossier;
	}

	public Integer getIDE()
	{
		return IDE;
	}

	public String getNomDossier()
	{
		return nomDossier;
	}

	public ArrayList<Enveloppe> getEnveloppes()
	{
		return enveloppes;
	}

	public String toString()
	{
		// Reads the folder path and the envelope list directly, so both must be set before this is
		// called, or a NullPointerException is thrown.
		String chaine = "[\n\tEntreprise : " + this.libelle + "\n";
		chaine += "\tIDE : " + this.IDE + "\n";
		chaine += "\tN°pli : " + this.numPli + "\n";
		chaine += "\tDossier : " + this.nomDossier + "\n";
		chaine += "\tpath : " + this.dossier.getAbsolutePath() + "\n";
		chaine += "\tEnveloppes sélectionnées : \n";

		// Envelopes are numbered from 0 in list order, so the first prints as "Enveloppe n°0".
		for (int i = 0; i < this.enveloppes.size(); i++)
		{
			chaine += "\t[Enveloppe n°" + i + "\n\t" + this.enveloppes.get(i).toString() + "\n\t]\n";
		}

		chaine += "]\n";

		return chaine;
	}
}
