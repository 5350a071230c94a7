package ru.cyvatix.core.legacy.search.object;

/**
 * The "params_attributes" block of the old search response. Its content is not used; it is read
 * only so that the block is consumed.
 */
public class SearchParamsAttributesData {
}
