package com.fr.web;

/**
 * What a page being written knows of the request it answers.
 */
public interface Repository {

    Browser getBrowser();
}
