/*
 * Declares the marker types used to describe a source's periods and loads.
 */
package source

interface Source {
    class PeriodId
}

class LoadInfo

class LoadData
