package com.ixdevo.mydocpro.models;

/**
 * The files of an episode: the same list of file records as the eMC list.
 */
public class AllFilesResponse extends GetEMCListResponse {
}
